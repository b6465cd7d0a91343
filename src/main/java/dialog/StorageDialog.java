package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellarix.jnotepad.R;

import prefs.SharedPreferenceListener;

/**
 * A one-time notice about what the browser lists. Once its OK is tapped it is not shown again.
 */
public class StorageDialog {
    private final AlertDialog dialog;

    public StorageDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.storage_notice)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferenceListener.getInstance().setStorageNoticeShown();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
