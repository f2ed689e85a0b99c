/*
 * Previews a bitmap on an ImageView using its stored rotation and flip angles. Two buttons toggle
 * the X and Y flip angles between 0 and 180. On done, the dialog closes and reports the final pair
 * to a FlipListener. The close button dismisses without reporting, so the caller keeps its old
 * values.
 */
package dream.villa.flash.camera.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dream.villa.flash.camera.R;

public class FlipDialog extends BaseDialog {
    private FlipListener listener;
    private Bitmap bitmap;
    private int rotation;
    private int rotationX;
    private int rotationY;
    private boolean mirrored;

    /**
     * All values are stored through setters and applied only in onCreateView; rotation is only
     * displayed and never changes inside the dialog.
     */
    public static FlipDialog newInstance(int rotation, int rotationX, int rotationY, Bitmap bitmap, FlipListener listener, boolean mirrored) {
        FlipDialog dialog = new FlipDialog();
        dialog.setBitmap(bitmap);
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

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(FlipListener listener) {
        this.listener = listener;
    }

    public void setRotationX(int rotationX) {
        this.rotationX = rotationX;
    }

    public void setRotationY(int rotationY) {
        this.rotationY = rotationY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_flip, container, false);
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
                // Dismisses first, then reports the current rotationX and rotationY as the
                // horizontal and vertical values.
                dismiss();
                if (listener != null) {
                    listener.onFlipped(rotationX, rotationY);
                }
            }
        });

        final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        imageView.setImageBitmap(bitmap);
        // The view is turned by the negative of rotation, so a stored 90 is shown as -90.
        imageView.setRotation(-rotation);
        imageView.setRotationY(rotationY);
        imageView.setRotationX(rotationX);

        ((ImageView) view.findViewById(R.id.horizontal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 180: a start of 0 gives 180, and a second click gives 0
                // again; any other starting angle is left unchanged but still reapplied.
                if (rotationX == 0) {
                    rotationX = 180;
                } else if (rotationX == 180) {
                    rotationX = 0;
                }
                imageView.setRotationX(rotationX);
            }
        });

        ((ImageView) view.findViewById(R.id.vertical)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the Y angle; the field itself changes, so done reports the angle
                // the image currently shows.
                if (rotationY == 0) {
                    rotationY = 180;
                } else if (rotationY == 180) {
                    rotationY = 0;
                }
                imageView.setRotationY(rotationY);
            }
        });
        return view;
    }

    public interface FlipListener {
        void onFlipped(int horizontal, int vertical);
    }
}
