package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Asks for one line of text. OK hands the text to the listener and leaves the dialog open; the
 * listener dismisses it once the text is accepted.
 */
public class InputDialog extends AlertDialog {
    public interface OnSubmitListener {
        void onSubmit(DialogInterface dialog, String input);
    }

    private final EditText input;

    public InputDialog(Context context, final OnSubmitListener listener) {
        super(context);
        input = new EditText(context);
        input.setSingleLine(true);
        setView(input, 48, 16, 48, 0);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSubmit(InputDialog.this, input.getText().toString());
                    }
                });
                focusInput();
            }
        });
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setText(String text) {
        input.setText(text);
    }

    /**
     * Focuses the input with its text selected, ready to be typed over.
     */
    public void focusInput() {
        input.requestFocus();
        input.selectAll();
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void setYOffset(int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.y = y;
        getWindow().setAttributes(params);
    }
}
