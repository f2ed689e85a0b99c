/*
 * Builds a full-screen settings panel for the back camera. It reads and writes preferences and the
 * CameraSettings singleton, and applies flash and exposure changes straight to the held Camera.
 * newInstance stores the camera, flag and listener. onCreateView then inflates the layout, loads
 * the location and face-detection states, fetches the camera's parameters once and wires each
 * control. Flash, exposure, location and face-detection changes are saved as soon as they are
 * made, and face-detection changes are also pushed to the FaceDetectionListener. Closing plays a
 * slide-out animation before the dialog is dismissed.
 */
package dream.villa.flash.camera.dialog;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.activity.MainActivity;
import dream.villa.flash.camera.adapter.ToggleButtonAdapter;
import dream.villa.flash.camera.buttons.MediaItem;
import dream.villa.flash.camera.location.LocationHelper;
import dream.villa.flash.camera.prefs.BoolPrefs;
import dream.villa.flash.camera.prefs.CameraSettings;
import dream.villa.flash.camera.util.CameraUtils;
import dream.villa.flash.camera.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraSettingsDialog extends BaseDialog {
    /**
     * Fetched once in onCreateView; null skips the flash and exposure setup, and the flash
     * listener updates its mode to match what was applied.
     */
    private Camera.Parameters parameters;
    /**
     * Set through setCamera before the view is built; the flash and exposure changes, the
     * face-detection check and the advanced-settings call all use this instance.
     */
    private Camera camera;
    LinearLayout locationLayout, faceDetectionLayout;
    TextView locationText, faceText;
    LinearLayout dialogLayout;
    /**
     * Only forwarded to the advanced settings call.
     */
    private boolean advancedFlag;
    /**
     * Static, so every instance and any outside reader share one value; each onCreateView reloads
     * it from preferences, defaulting to off for location and on for face detection.
     */
    public static boolean locationOn;
    public static boolean faceOn;
    /**
     * May be null; each notification checks for that first.
     */
    private FaceDetectionListener listener;

    /**
     * Applies a full-screen translucent theme with no title; the camera given here is the one
     * every later camera call in the dialog uses.
     */
    public static CameraSettingsDialog newInstance(Camera camera, boolean advancedFlag, FaceDetectionListener listener) {
        CameraSettingsDialog dialog = new CameraSettingsDialog();
        dialog.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCamera(camera);
        dialog.advancedFlag = advancedFlag;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_backcamera_settings, container, false);

        locationLayout = (LinearLayout) view.findViewById(R.id.location_layout);
        locationText = (TextView) view.findViewById(R.id.textLocation);
        faceText = (TextView) view.findViewById(R.id.textface);
        faceDetectionLayout = (LinearLayout) view.findViewById(R.id.face_detection_layout);

        // Reloads the static flag on each view creation; with nothing stored the label starts as
        // off.
        locationOn = BoolPrefs.getBool(getActivity(), BoolPrefs.locationKey, false);
        if (locationOn) {
            locationText.setText("on");
        } else {
            locationText.setText("off");
        }

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the state: the label text, the stored preference and the
                // CameraSettings value change together, and the result of putBool becomes the new
                // static value.
                if (locationOn) {
                    locationText.setText("off");
                    locationOn = BoolPrefs.putBool(getActivity(), BoolPrefs.locationKey, false); // preferences to false
                    CameraSettings.getInstance(getActivity()).setBackCameraLocation(locationOn);
                } else {
                    locationText.setText("on");
                    locationOn = BoolPrefs.putBool(getActivity(), BoolPrefs.locationKey, true);   // preferences to true
                    CameraSettings.getInstance(getActivity()).setBackCameraLocation(locationOn);
                }
            }
        });


        // Face detection defaults to on when nothing has been stored, unlike location.
        faceOn = BoolPrefs.getBool(getActivity(), BoolPrefs.faceDetectionKey, true);
        if (faceOn) {
            faceText.setText("on");
        } else {
            faceText.setText("off");
        }

        faceDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as location, plus a call to the listener so the caller can react to
                // the new state at once.
                if (faceOn) {
                    faceText.setText("off");
                    faceOn = BoolPrefs.putBool(getActivity(), BoolPrefs.faceDetectionKey, false); // preferences to false
                    CameraSettings.getInstance(getActivity()).setBackCameraFaceDetection(faceOn);
                    if (listener != null) {
                        listener.onFaceDetectionChanged(faceOn);
                    }
                } else {
                    faceText.setText("on");
                    faceOn = BoolPrefs.putBool(getActivity(), BoolPrefs.faceDetectionKey, true);  // preferences to true
                    CameraSettings.getInstance(getActivity()).setBackCameraFaceDetection(faceOn);
                    if (listener != null) {
                        listener.onFaceDetectionChanged(faceOn);
                    }
                }

            }
        });



        dialogLayout = (LinearLayout) view.findViewById(R.id.dialog_layout);
        // Slides the panel in; dismissWithAnimation plays the matching slide-out.
        dialogLayout.startAnimation(AnimationUtils.makeInAnimation(getActivity(), false));
        // Any touch on the area around the panel closes it, and returning true consumes the event
        // so nothing underneath receives it.
        view.findViewById(R.id.transparent_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissWithAnimation();
                return true;
            }
        });

        ImageView closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        // The parameters are needed before the flash and exposure setup; when they are null, those
        // sections stay as inflated with no listeners.
        parameters = CameraUtils.getCameraParameters(camera);
        if (parameters != null) {
            setupFlashModes(view);
            setupExposure(view);
        }

        TextView advanced = (TextView) view.findViewById(R.id.advanced_settings_button);
        advanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the same camera and the stored advancedFlag, casting the host to
                // MainActivity, then closes this panel.
                DialogUtils.showAdvancedSettings(getActivity(), camera, false, (MainActivity) getActivity(), advancedFlag);
                dismissWithAnimation();
            }
        });
        // Runs after the click listeners above, so an unsupported camera hides the face-detection
        // layout that was just wired.
        setupFaceDetection(view);
        setupLocationToggle(view);
        setupButtons(view);
        return view;
    }


    /**
     * Starts the slide-out on the panel when it exists, then dismisses 300 ms later through a
     * Handler on the calling thread, so the animation has time to show.
     */
    private void dismissWithAnimation() {
        if (dialogLayout != null) {
            dialogLayout.startAnimation(AnimationUtils.makeOutAnimation(getActivity(), false));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300);

    }

    /**
     * Builds a two-column grid with two toggle items, face detection then location; location shows
     * as selected only when the setting is on and location permission is granted.
     */
    private void setupButtons(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.buttons_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        List<MediaItem> items = new ArrayList<>();
        MediaItem faceDetection = new MediaItem.MediaItemBuilder()
                .setIconRes(R.drawable.ic_face)
                .setLabel(getString(R.string.face_detection_lbl))
                .setOnText(getString(R.string.on))
                .setOffText(getString(R.string.off))
                .setSelected(CameraSettings.getInstance(getActivity()).isBackCameraFaceDetection())
                .setListener(new MediaItem.Listener() {
                })
                .build();
        items.add(faceDetection);
        MediaItem location = new MediaItem.MediaItemBuilder()
                .setIconRes(R.drawable.ic_location)
                .setLabel(getString(R.string.location_lbl))
                .setOnText(getString(R.string.on))
                .setOffText(getString(R.string.off))
                .setSelected(CameraSettings.getInstance(getActivity()).isBackCameraLocation() && LocationHelper.getInstance().hasPermission(getActivity()))
                .setListener(new MediaItem.Listener() {
                })
                .build();
        items.add(location);
        ToggleButtonAdapter adapter = new ToggleButtonAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    private void setupLocationToggle(View view) {
        ToggleButton locationButton = (ToggleButton) view.findViewById(R.id.location_toggle_button);
        // Checked only when both the setting and the permission hold, so a stored on without
        // permission shows as off.
        locationButton.setChecked(CameraSettings.getInstance(getActivity()).isBackCameraLocation() && LocationHelper.getInstance().hasPermission(getActivity()));
        locationButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The setting is saved before the permission check, so it stays on while
                // permission is being requested.
                CameraSettings.getInstance(getActivity()).setBackCameraLocation(isChecked);
                if (isChecked) {
                    if (LocationHelper.getInstance().hasPermission(getActivity())) {
                        LocationHelper.getInstance().startUpdates(getActivity());
                    } else {
                        // Without permission the request is started and the dialog closes instead
                        // of starting updates.
                        LocationHelper.getInstance().requestPermission(getActivity());
                        dismiss();
                    }
                } else {
                    // Location updates also serve the front camera, so they stop only when its
                    // location setting is off as well.
                    if (!CameraSettings.getInstance(getActivity()).isFrontCameraLocation()) {
                        LocationHelper.getInstance().stopUpdates();
                    }
                }
            }
        });
    }

    private void setupFaceDetection(View view) {
        // For an unsupported camera the whole face-detection section is hidden; otherwise the
        // toggle mirrors the stored setting, and each change is saved and reported.
        if (CameraUtils.supportsFaceDetection(camera)) {
            view.findViewById(R.id.face_detection_layout).setVisibility(View.VISIBLE);
            ToggleButton faceDetection = (ToggleButton) view.findViewById(R.id.face_detection_toggle_button);
            faceDetection.setChecked(CameraSettings.getInstance(getActivity()).isBackCameraFaceDetection());
            faceDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    CameraSettings.getInstance(getActivity()).setBackCameraFaceDetection(isChecked);
                    if (listener != null) {
                        listener.onFaceDetectionChanged(isChecked);
                    }
                }
            });
        } else {
            view.findViewById(R.id.face_detection_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Offers the camera's supported flash modes in a spinner with the current mode preselected,
     * and hides the section when the list is null or empty.
     */
    private void setupFlashModes(View view) {
        ViewGroup flashLayout = (ViewGroup) view.findViewById(R.id.flash_layout);
        final List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || flashModes.isEmpty()) {
            flashLayout.setVisibility(View.GONE);
            return;
        }
        flashLayout.setVisibility(View.VISIBLE);
        Spinner flashSpinner = (Spinner) view.findViewById(R.id.spinner_flash);
        flashSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, flashModes));
        // Selects the index whose mode equals the current one; with no match the spinner keeps its
        // default first item.
        for (int i = 0; i < flashModes.size(); i++) {
            String flash = flashModes.get(i);
            if (flash.equals(parameters.getFlashMode())) {
                flashSpinner.setSelection(i);
            }
        }
        flashSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    String flashMode = flashModes.get(i);
                    // The choice is stored before it is applied, so it is kept even if a camera
                    // call below throws.
                    CameraSettings.getInstance(getActivity()).setBackCameraFlash(flashMode);
                    // A selection equal to the held mode leaves the preview running; only a
                    // different mode stops the preview, applies the mode and restarts it.
                    if (parameters.getFlashMode() == null || !parameters.getFlashMode().equals(flashMode)) {
                        camera.stopPreview();
                        CameraUtils.setFlashMode(camera, flashMode);
                        // Keeps the held parameters in step, so picking the first mode again counts
                        // as a change.
                        parameters.setFlashMode(flashMode);
                        camera.startPreview();
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from the camera calls is printed and ignored, so the
                    // dialog stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Maps the exposure compensation range onto a SeekBar that starts at zero, with progress equal
     * to exp plus the size of the minimum. With min -12 and max 12 the bar runs from 0 to 24,
     * exposure 0 sits at 12, and progress 5 means -7. A range of 0 to 0 means no compensation, so
     * the section is hidden.
     */
    private void setupExposure(View view) {
        ViewGroup exposureLayout = (ViewGroup) view.findViewById(R.id.exposure_layout);
        final SeekBar exposureSeekBar = (SeekBar) view.findViewById(R.id.exposure_seekbar);
        final TextView exposure = (TextView) view.findViewById(R.id.exposure_value);
        final int maxExposure = parameters.getMaxExposureCompensation();
        final int minExposure = parameters.getMinExposureCompensation();
        if (maxExposure == 0 && minExposure == 0) {
            exposureLayout.setVisibility(View.GONE);
        } else {
            exposureLayout.setVisibility(View.VISIBLE);
            exposureSeekBar.setMax(Math.abs(minExposure) + maxExposure);
            int exp = parameters.getExposureCompensation();
            exposureSeekBar.setProgress(Math.abs(minExposure) + exp);
            exposure.setText("" + exp);
            exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the label follows the drag; the camera is changed once the touch ends.
                    int exp = minExposure + seekBar.getProgress();
                    exposure.setText("" + exp);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    final int exp = minExposure + seekBar.getProgress();
                    // Saves the value first, then applies it on a background thread while the host
                    // shows its progress indicator.
                    CameraSettings.getInstance(getActivity()).setBackCameraExposure(exp);
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            ((MainActivity) getActivity()).showProgress();
                        }

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            CameraUtils.setExposureCompensation(camera, exp);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            // The dialog may be detached by the time the task finishes, so the
                            // progress indicator is hidden only while an activity is still
                            // attached.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideProgress();
                            }
                        }
                    }.execute();

                }
            });
        }
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Implemented by the caller to hear about face-detection toggles from either the layout click
     * or the toggle button.
     */
    public interface FaceDetectionListener {
        void onFaceDetectionChanged(boolean enabled);
    }
}
