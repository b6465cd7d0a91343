package fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fragment that knows the navigation item it was opened for. The id is kept in the arguments,
 * so it survives recreation.
 */
public class BaseFragment extends Fragment {
    private static final String ARG_FRAGMENT_ID = "fragment_id";

    public int getFragmentId() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getInt(ARG_FRAGMENT_ID);
    }

    public void setFragmentId(int fragmentId) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putInt(ARG_FRAGMENT_ID, fragmentId);
    }
}
