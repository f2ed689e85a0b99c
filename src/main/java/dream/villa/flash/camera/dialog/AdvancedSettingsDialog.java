/*
 * Shows a full-screen panel that slides in and lists the tunable parameters of an open camera,
 * then applies each choice to both the camera and stored preferences. onCreateView reads the
 * camera's Parameters once into cameraParameters and builds a CameraParams row for each setting
 * the hardware reports options for. It hands those rows to SettingsAdapter. Each row's callback
 * edits that shared Parameters object, saves the value under the front or back key chosen by
 * frontCamera, and calls applyCameraParameters to restart the preview. Progress is shown and
 * hidden through the host activity, which must be a MainActivity because of the cast. Touching
 * outside the panel or tapping close slides it out and then dismisses it.
 */
package dream.villa.flash.camera.dialog;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.activity.MainActivity;
import dream.villa.flash.camera.adapter.SettingsAdapter;
import dream.villa.flash.camera.buttons.CameraParams;
import dream.villa.flash.camera.buttons.CameraParams.Callback;
import dream.villa.flash.camera.prefs.CameraSettings;
import dream.villa.flash.camera.util.CameraUtils;
import dream.villa.flash.camera.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSettingsDialog extends BaseDialog {

    /**
     * The camera being tuned. When it is null, onCreateView dismisses the dialog straight away and
     * lists no settings.
     */
    private Camera camera;
    /**
     * Called only for preview size changes, and without a null check, so it must be set before the
     * user picks a preview size.
     */
    private PreviewSizeListener previewSizeListener;

    private LinearLayout dialogLayout;
    /**
     * Read once in onCreateView and then edited in place by every callback. applyCameraParameters
     * sends the whole object, so changes made earlier in the same session are sent again with each
     * later one.
     */
    private Parameters cameraParameters;
    private List<CameraParams> settingItems;

    /**
     * Chooses which title is shown and whether each change is saved under the front or back camera
     * keys.
     */
    private boolean frontCamera;

    private boolean restoreOnExit = false;

    /**
     * Configures a new dialog as an untitled, translucent, full-screen window. The camera and
     * listener are stored in fields through the setters, so they must be set before the view is
     * created.
     */
    public static AdvancedSettingsDialog newInstance(Camera camera, boolean frontCamera, PreviewSizeListener previewSizeListener, boolean restoreOnExit) {
        AdvancedSettingsDialog dialog = new AdvancedSettingsDialog();
        dialog.setCamera(camera);
        dialog.setPreviewSizeListener(previewSizeListener);
        dialog.setFrontCamera(frontCamera);
        dialog.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.restoreOnExit = restoreOnExit;
        return dialog;
    }

    private void showHostProgress() {
        MainActivity activity = (MainActivity) getActivity();
        activity.showProgress();
    }

    /**
     * Adds a row only when the hardware reports at least one size. A null or empty list adds
     * nothing, so the panel can show fewer than its six possible rows.
     */
    private void addSizeSetting(String name, List<Size> list, Size value, Callback callback) {
        if (list != null) {
            if (!list.isEmpty()) {
                CameraParams cameraParams = new CameraParams();
                cameraParams.setName(name);
                cameraParams.setPreviewSizes(list);
                cameraParams.setPreviewSize(value);
                cameraParams.setCallback(callback);
                settingItems.add(cameraParams);
            }
        }
    }

    /**
     * Follows the same null/empty rule as addSizeSetting. value is the camera's current mode and
     * becomes the row's initial selection.
     */
    private void addStringSetting(String name, List<String> list, String value, Callback callback) {
        if (list != null) {
            if (!list.isEmpty()) {
                CameraParams cameraParams = new CameraParams();
                cameraParams.setName(name);
                cameraParams.setSupportedModes(list);
                cameraParams.setSelectedMode(value);
                cameraParams.setCallback(callback);
                settingItems.add(cameraParams);
            }
        }
    }

    /**
     * list holds the supported min/max pairs. range is the current pair as filled in by
     * getPreviewFpsRange.
     */
    private void addRangeSetting(String name, List<int[]> list, int[] range, Callback callback) {
        if (list != null) {
            if (!list.isEmpty()) {
                CameraParams cameraParams = new CameraParams();
                cameraParams.setName(name);
                cameraParams.setFpsRanges(list);
                cameraParams.setFpsRange(range);
                cameraParams.setCallback(callback);
                settingItems.add(cameraParams);
            }
        }
    }

    private void hideHostProgress() {
        MainActivity activity = (MainActivity) getActivity();
        activity.hideProgress();
    }

    /**
     * If the layout exists, starts the slide-out animation. In every case dismisses 300 ms later,
     * so the animation can play before the window goes away.
     */
    private void dismissWithAnimation() {
        if (dialogLayout != null) {
            Animation outAnimation = AnimationUtils.makeOutAnimation(getActivity(), false);
            dialogLayout.startAnimation(outAnimation);
        }
        // A Handler created with no arguments uses the calling thread's looper. Here that is the
        // UI thread running the touch or click callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300);
    }

    /**
     * The preview is stopped before setParameters and restarted after it, because some values,
     * such as the preview size, may only change while the preview is stopped. If the camera
     * throws, the user sees an error and the dialog closes. The callback has already written the
     * value to CameraSettings by then.
     */
    private void applyCameraParameters() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setParameters(cameraParameters);
                camera.startPreview();
            } catch (RuntimeException e) {
                DialogUtils.showError(getActivity(), "camera update failed");
                dismiss();
            }
        }
        // Runs on both success and failure so the progress shown by showHostProgress is always
        // hidden.
        hideHostProgress();
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setPreviewSizeListener(PreviewSizeListener previewSizeListener) {
        this.previewSizeListener = previewSizeListener;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_advanced_settings, container, false);
        // A clickable root consumes taps on the panel itself rather than passing them on.
        view.setClickable(true);

        dialogLayout = (LinearLayout) view.findViewById(R.id.dialog_layout);

        // The panel slides in each time the view is created. dismissWithAnimation plays the
        // matching slide-out.
        Animation inAnimation = AnimationUtils.makeInAnimation(getActivity(), false);
        dialogLayout.startAnimation(inAnimation);

        // Any touch on the area outside the panel closes the dialog. Returning true consumes the
        // event.
        view.findViewById(R.id.transparent_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissWithAnimation();
                return true;
            }
        });

        TextView title = (TextView) view.findViewById(R.id.title);
        if (frontCamera) {
            title.setText(getString(R.string.front_camera_advanced_settings));
        } else {
            title.setText(getString(R.string.back_camera_advanced_settings));
        }

        ((ImageView) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Rebuilt on each view creation, so the rows reflect the camera's parameters at that
        // moment.
        settingItems = new ArrayList<>();
        if (camera != null) {
            cameraParameters = CameraUtils.getCameraParameters(camera);
            // When no parameters are obtained, no rows are added and the adapter below still
            // receives an empty list.
            if (cameraParameters != null) {

                // Every callback follows the same order: show progress, edit the shared
                // Parameters, save under the front or back key, then apply. Applying hides the
                // progress again. The Object value is cast to the row's type, which is a String
                // for this row.
                addStringSetting(getString(R.string.antibanding), cameraParameters.getSupportedAntibanding(), cameraParameters.getAntibanding(), new Callback() {
                    @Override
                    public void onResult(Object value) {
                        showHostProgress();
                        cameraParameters.setAntibanding((String) value);
                        if (frontCamera) {
                            CameraSettings.getInstance(getActivity()).setFrontCameraAntibanding((String) value);
                        } else {
                            CameraSettings.getInstance(getActivity()).setBackCameraAntibanding((String) value);
                        }
                        applyCameraParameters();
                    }
                });

                // Focus mode follows the same string pattern as antibanding. The selected mode is
                // sent as-is to setFocusMode.
                addStringSetting(getString(R.string.focus_mode), cameraParameters.getSupportedFocusModes(), cameraParameters.getFocusMode(), new Callback() {
                    @Override
                    public void onResult(Object value) {
                        showHostProgress();
                        cameraParameters.setFocusMode((String) value);
                        if (frontCamera) {
                            CameraSettings.getInstance(getActivity()).setFrontCameraFocusMode((String) value);
                        } else {
                            CameraSettings.getInstance(getActivity()).setBackCameraFocusMode((String) value);
                        }
                        applyCameraParameters();
                    }
                });

                // Picture size is saved as the Size object itself, which CameraSettings stores as
                // JSON. Width and height are copied into the Parameters separately.
                addSizeSetting(getString(R.string.picture_size), cameraParameters.getSupportedPictureSizes(), cameraParameters.getPictureSize(), new Callback() {
                    @Override
                    public void onResult(Object value) {
                        showHostProgress();
                        cameraParameters.setPictureSize(((Size) value).width, ((Size) value).height);
                        if (frontCamera) {
                            CameraSettings.getInstance(getActivity()).setFrontCameraPictureSize((Size) value);
                        } else {
                            CameraSettings.getInstance(getActivity()).setBackCameraPictureSize((Size) value);
                        }
                        applyCameraParameters();
                    }
                });

                // getPreviewFpsRange fills a two-element array with the minimum at index 0 and the
                // maximum at index 1, both in frames per second times 1000, for example 15000 and
                // 30000.
                int[] range = new int[2];
                cameraParameters.getPreviewFpsRange(range);
                addRangeSetting(getString(R.string.preview_fps_range), cameraParameters.getSupportedPreviewFpsRange(), range, new Callback() {
                    @Override
                    public void onResult(Object value) {
                        // Only an int array is acted on. For any other value the callback returns
                        // before showing progress, so there is nothing to hide.
                        if (value instanceof int[]) {
                            int[] range = (int[]) value;
                            showHostProgress();
                            cameraParameters.setPreviewFpsRange(range[0], range[1]);
                            // The pair is saved as two separate ints, a minimum and a maximum, for
                            // the current camera side.
                            if (frontCamera) {
                                CameraSettings.getInstance(getActivity()).setFrontCameraPreviewFpsMin(range[0]);
                                CameraSettings.getInstance(getActivity()).setFrontCameraPreviewFpsMax(range[1]);
                            } else {
                                CameraSettings.getInstance(getActivity()).setBackCameraPreviewFpsMin(range[0]);
                                CameraSettings.getInstance(getActivity()).setBackCameraPreviewFpsMax(range[1]);
                            }
                            applyCameraParameters();
                        }
                    }
                });

                // The listener hears the new width and height before the camera is restarted with
                // that size.
                addSizeSetting(getString(R.string.preview_size), cameraParameters.getSupportedPreviewSizes(), cameraParameters.getPreviewSize(), new Callback() {
                    @Override
                    public void onResult(Object value) {
                        Size size = (Size) value;
                        showHostProgress();
                        previewSizeListener.onPreviewSizeChanged(size.width, size.height);
                        cameraParameters.setPreviewSize(size.width, size.height);
                        if (frontCamera) {
                            CameraSettings.getInstance(getActivity()).setFrontCameraPreviewSize((Size) value);
                        } else {
                            CameraSettings.getInstance(getActivity()).setBackCameraPreviewSize((Size) value);
                        }
                        applyCameraParameters();
                    }
                });

                // White balance is the last row. Its callback follows the same string pattern as
                // antibanding.
                addStringSetting(getString(R.string.white_balance), cameraParameters.getSupportedWhiteBalance(), cameraParameters.getWhiteBalance(), new Callback() {
                    @Override
                    public void onResult(Object value) {
                        showHostProgress();
                        cameraParameters.setWhiteBalance((String) value);
                        if (frontCamera) {
                            CameraSettings.getInstance(getActivity()).setFrontCameraWhiteBalance((String) value);
                        } else {
                            CameraSettings.getInstance(getActivity()).setBackCameraWhiteBalance((String) value);
                        }
                        applyCameraParameters();
                    }
                });

            }
            // The adapter is attached only when a camera exists. Without one, the dialog dismisses
            // itself, but the inflated view is still returned.
            SettingsAdapter adapter = new SettingsAdapter(getActivity(), settingItems);
            recyclerView.setAdapter(adapter);
        } else {
            dismiss();
        }

        return view;
    }

    /**
     * Receives the chosen preview size in pixels.
     */
    public interface PreviewSizeListener {
        void onPreviewSizeChanged(int width, int height);
    }
}
