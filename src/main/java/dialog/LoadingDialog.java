package dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.wellarix.jnotepad.R;

/**
 * Shown while a file is being read.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
        setCancelable(false);
    }
}
