/*
 * Subclasses of this DialogFragment get the dialog built by the superclass and adjusted before it
 * is shown.
 */
package dream.villa.flash.camera.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the app's dialogs: no title and a transparent window background, so each layout draws
 * its own panel. Full-screen dialogs set their own style in newInstance.
 */
public class BaseDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the dialog gets its content view, which DialogFragment sets later, so it
        // is done here on the newly built dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
