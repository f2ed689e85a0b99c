/*
 * Shows a bitmap in a dialog where the user turns it in 10-degree steps and confirms the final
 * angle to a listener. newInstance fills the fields before the view exists, onCreateView applies
 * them to the ImageView, and the button handlers then change the rotation field and the view's
 * rotation together. The X and Y rotations are applied once and no button changes them.
 */
package dream.villa.flash.camera.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dream.villa.flash.camera.R;

public class RotateDialog extends BaseDialog {

    private int rotation;
    private int rotationY;
    private int rotationX;
    private Bitmap image;
    private RotateListener listener;
    private boolean mirrored;

    public static RotateDialog newInstance(int rotation, int rotationX, int rotationY, Bitmap image, RotateListener listener, boolean mirrored) {
        RotateDialog dialog = new RotateDialog();
        dialog.setImage(image);
        dialog.setListener(listener);
        dialog.setRotation(rotation);
        dialog.setRotationX(rotationX);
        dialog.setRotationY(rotationY);
        dialog.mirrored = mirrored;
        return dialog;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setListener(RotateListener listener) {
        this.listener = listener;
    }

    public void setRotationX(int rotationX) {
        this.rotationX = rotationX;
    }

    public void setRotationY(int rotationY) {
        this.rotationY = rotationY;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rotate, container, false);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports nothing to the listener.
                dismiss();
            }
        });
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the angle built up by the rotate buttons from the
                // value passed to newInstance.
                dismiss();
                if (listener != null) {
                    listener.onRotated(rotation);
                }
            }
        });
        final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        imageView.setImageBitmap(image);
        // The view is turned by the negated angle, so a positive stored rotation shows the image
        // turned counterclockwise.
        imageView.setRotation(-rotation);
        imageView.setRotationY(rotationY);
        imageView.setRotationX(rotationX);

        view.findViewById(R.id.rotate_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: from 0, two taps here give rotation 20 and a view rotation of -20
                // degrees; rotate_right subtracts the same step.
                rotation += 10;
                imageView.setRotation(-rotation);
            }
        });
        view.findViewById(R.id.rotate_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotation -= 10;
                imageView.setRotation(-rotation);
            }
        });
        return view;
    }

    public interface RotateListener {
        void onRotated(int rotation);
    }
}
