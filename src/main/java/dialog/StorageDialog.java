package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.wellarix.jnotepad.R;

import prefs.SharedPreferenceListener;

/**
 * A one-time notice about what the browser lists. Once shown it is not shown again.
 */
public class StorageDialog {
    private final AlertDialog dialog;

    public StorageDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.storage_notice)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
        SharedPreferenceListener.getInstance().setStorageNoticeShown();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
