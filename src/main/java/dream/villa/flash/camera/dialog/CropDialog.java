/*
 * Shows a bitmap in a CropView. When done is pressed, the dialog closes and passes the view's
 * cropped image to a CropListener; the close button discards the crop.
 */
package dream.villa.flash.camera.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.view.CropView;

public class CropDialog extends BaseDialog {
    private CropListener listener;
    private CropView cropView;
    private Bitmap bitmap;
    private boolean keepAspect;

    /**
     * The bitmap and listener are read when the view is created, so they must be set before the
     * dialog is shown.
     */
    public static CropDialog newInstance(Bitmap bitmap, CropListener listener, boolean keepAspect) {
        CropDialog dialog = new CropDialog();
        dialog.setListener(listener);
        dialog.setBitmap(bitmap);
        dialog.keepAspect = keepAspect;
        return dialog;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_crop, container, false);

        ((ImageView) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView done = (ImageView) view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback; the listener gets whatever getCroppedImage
                // returns at that moment.
                dismiss();
                if (listener != null) {
                    listener.onCropped(cropView.getCroppedImage());
                }
            }
        });
        cropView = (CropView) view.findViewById(R.id.crop_view);
        // With a null bitmap the crop view is left empty.
        if (bitmap != null) {
            cropView.setBitmap(bitmap);
        }
        return view;
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the cropped result; it may be left unset, since the done handler checks for null.
     */
    public interface CropListener {
        void onCropped(Bitmap bitmap);
    }
}
