/*
 * Builds and shows the app's dialogs. Most methods create a dialog fragment from their arguments
 * and show it under a fixed tag on the activity's fragment manager. Several of them skip the call
 * when the activity or camera is null. showQuestionDialog instead builds a plain two-button Dialog
 * from a layout and reports the tapped button through DialogListener. showExitConfirm and
 * FileUtils.confirmDelete use it for yes/no prompts.
 */
package dream.villa.flash.camera.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.dialog.AdvancedSettingsDialog;
import dream.villa.flash.camera.dialog.CameraSettingsDialog;
import dream.villa.flash.camera.dialog.CropDialog;
import dream.villa.flash.camera.dialog.ErrorDialog;
import dream.villa.flash.camera.dialog.FlipDialog;
import dream.villa.flash.camera.dialog.FrontCameraSettingsDialog;
import dream.villa.flash.camera.dialog.PictureDetailsDialog;
import dream.villa.flash.camera.dialog.RotateDialog;
import dream.villa.flash.camera.dialog.TimerDialog;

import java.io.File;

public class DialogUtils {
    /**
     * The exit label goes on the cancel button and the save label on the yes button. So tapping
     * exit calls the listener's onCancel and tapping save calls onConfirm. The listener must be
     * non-null, since it is called without a check.
     */
    public static void showExitConfirm(Context context, final DialogListener listener) {
        showQuestionDialog(context, context.getString(R.string.save_before_exit), context.getString(R.string.exit), context.getString(R.string.save), new DialogListener() {
            @Override
            public void onConfirm() {
                listener.onConfirm();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public static void showError(Activity activity, String error) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone. The
        // dialog is shown only while the activity is neither finishing nor destroyed.
        if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            ErrorDialog.newInstance(error).show(activity.getFragmentManager(), "error");
        }
    }

    /**
     * Does nothing for a null context. Each button dismisses the dialog before calling the
     * listener, so the listener can open another dialog straight away. The listener must be
     * non-null. Dismissing by back press or an outside tap calls neither method, since no cancel
     * listener is set.
     */
    public static void showQuestionDialog(Context context, String question, String noLabel, String yesLabel, final DialogListener listener) {
        if (context != null) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With the window background transparent and no title bar, only the layout's own drawn
            // background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_question);
            ((TextView) dialog.findViewById(R.id.question)).setText(question);
            TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
            cancel.setText(noLabel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onCancel();
                }
            });
            TextView yes = (TextView) dialog.findViewById(R.id.yes);
            yes.setText(yesLabel);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onConfirm();
                }
            });
            dialog.show();
        }
    }

    public static void showPictureDetails(Activity activity, File pictureFile, boolean pro) {
        // Unlike the guarded methods, this one dereferences activity directly, so it must be
        // non-null.
        PictureDetailsDialog.newInstance(pictureFile, pro).show(activity.getFragmentManager(), "picture_details");
    }

    public static void showAdvancedSettings(Activity activity, Camera camera, boolean front, AdvancedSettingsDialog.PreviewSizeListener listener, boolean pro) {
        if (activity != null) {
            // The tag includes the side, so front and back advanced dialogs are registered under
            // different tags.
            AdvancedSettingsDialog.newInstance(camera, front, listener, pro).show(activity.getFragmentManager(), "advanced_settings_" + (front ? "front" : "back"));
        }
    }

    public static void showFlipDialog(AppCompatActivity activity, int rotation, int rotationX, int rotationY, Bitmap bitmap, FlipDialog.FlipListener listener, boolean pro) {
        FlipDialog.newInstance(rotation, rotationX, rotationY, bitmap, listener, pro).show(activity.getFragmentManager(), "flip");
    }

    public static void showRotateDialog(AppCompatActivity activity, int rotation, int rotationX, int rotationY, Bitmap bitmap, RotateDialog.RotateListener listener, boolean pro) {
        RotateDialog.newInstance(rotation, rotationX, rotationY, bitmap, listener, pro).show(activity.getFragmentManager(), "rotate");
    }

    public static void showCropDialog(AppCompatActivity activity, Bitmap bitmap, CropDialog.CropListener listener, boolean pro) {
        CropDialog.newInstance(bitmap, listener, pro).show(activity.getFragmentManager(), "crop");
    }

    public static void showBackCameraSettings(AppCompatActivity activity, Camera camera, boolean pro, CameraSettingsDialog.FaceDetectionListener listener) {
        if (activity != null && camera != null) {
            CameraSettingsDialog.newInstance(camera, pro, listener).show(activity.getFragmentManager(), "back_camera_settings");
        }
    }

    public static void showFrontCameraSettings(AppCompatActivity activity, FrontCameraSettingsDialog.Listener listener, Camera camera, boolean pro) {
        if (activity != null && camera != null) {
            FrontCameraSettingsDialog.newInstance(listener, camera).show(activity.getFragmentManager(), "front_camera_settings");
        }
    }

    public static void showTimerDialog(AppCompatActivity activity, TimerDialog.TimerListener listener) {
        if (activity != null) {
            TimerDialog.newInstance(listener).show(activity.getFragmentManager(), "timer");
        }
    }

    /**
     * Callback for the two buttons of showQuestionDialog; each tap runs exactly one of these
     * methods.
     */
    public interface DialogListener {
        void onCancel();

        void onConfirm();
    }
}
