/*
 * Shows a message with close and OK buttons, both of which only dismiss the dialog.
 */
package dream.villa.flash.camera.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dream.villa.flash.camera.R;

public class ErrorDialog extends BaseDialog {
    private String message;

    public static ErrorDialog newInstance(String message) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Read only in onCreateView, so a message set after the view exists does not change the shown
     * text.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each view creation fills the message text from the stored field, so a rebuilt view shows
        // the same message.
        View view = inflater.inflate(R.layout.dialog_error, container, false);
        ((ImageView) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.error_message)).setText(message);
        ((TextView) view.findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
