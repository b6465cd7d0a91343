/*
 * Builds one single-choice AlertDialog from the options' labels and pre-checks the option whose
 * mode equals currentMode. The chosen SortOption goes back to the caller through the listener.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Single choice among sort modes, with the current mode marked. Choosing one closes the dialog.
 */
public class SortDialog {
    public static class SortOption {
        private final int mode;
        private final String label;

        public SortOption(int mode, String label) {
            this.mode = mode;
            this.label = label;
        }

        public int getMode() {
            return mode;
        }
    }

    public interface OnSortSelectedListener {
        void onSortSelected(DialogInterface dialog, SortOption option);
    }

    private final AlertDialog dialog;

    public SortDialog(Context context, final SortOption[] options, int currentMode,
                      final OnSortSelectedListener listener) {
        String[] labels = new String[options.length];
        // Stays -1 when no option has the current mode, so the list opens with nothing checked. If
        // several options share that mode, the last one is checked.
        int checked = -1;
        for (int i = 0; i < options.length; i++) {
            labels[i] = options[i].label;
            if (options[i].mode == currentMode) {
                checked = i;
            }
        }
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single-choice list does not close on a tap by itself, so the dialog is
                        // dismissed here before the listener runs.
                        dialog.dismiss();
                        listener.onSortSelected(dialog, options[which]);
                    }
                })
                .create();
    }

    /**
     * Returns this so the title can be chained before show.
     */
    public SortDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
