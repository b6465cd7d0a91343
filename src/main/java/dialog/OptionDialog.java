/*
 * Builds one AlertDialog up front from the options' labels and reuses it for each show. The
 * listener receives the Option object itself, so callers can act on its id rather than on the
 * visible text.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list of options; tapping one closes the dialog and hands the option to the listener.
 */
public class OptionDialog {
    public static class Option {
        /**
         * Callers compare the id; the label is only the text shown in the list.
         */
        private final int id;
        private final String label;

        public Option(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(DialogInterface dialog, Option option);
    }

    private final AlertDialog dialog;

    public OptionDialog(Context context, final Option[] options, final OnOptionSelectedListener listener) {
        String[] labels = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            // Labels keep the order of the options, so a tap with which equal to 2 hands back
            // options[2].
            labels[i] = options[i].label;
        }
        dialog = new AlertDialog.Builder(context)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOptionSelected(dialog, options[which]);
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
