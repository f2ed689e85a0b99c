/*
 * Builds the front-camera settings panel as a fullscreen dialog fragment that slides in over a
 * translucent backdrop. onCreateView wires three on/off rows that write to both BoolPrefs and
 * CameraSettings, plus a color strip, frame, frame size and brightness controls. It then reads the
 * camera's Parameters once and hands them to the exposure and flash sections, which are hidden
 * when no parameters are available. Frame, size, brightness, color and face detection changes go
 * to the Listener when one is set. Camera and listener must be supplied through newInstance before
 * the view is created, because onCreateView and the setup methods read them.
 */
package dream.villa.flash.camera.dialog;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import dream.villa.flash.camera.adapter.ColorAdapter;
import dream.villa.flash.camera.adapter.ToggleButtonAdapter;
import dream.villa.flash.camera.buttons.MediaItem;
import dream.villa.flash.camera.location.LocationHelper;
import dream.villa.flash.camera.prefs.BoolPrefs;
import dream.villa.flash.camera.prefs.CameraSettings;
import dream.villa.flash.camera.util.CameraUtils;
import dream.villa.flash.camera.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class FrontCameraSettingsDialog extends BaseDialog
{

    private ColorAdapter colorAdapter;
    private RecyclerView colorRecyclerView;
    /**
     * Last color picked in the strip. It is seeded from CameraSettings.getColor in onCreateView
     * and updated on each pick, but here it is only reported to the listener, not persisted.
     */
    private int selectedColor;
    /**
     * Receives change callbacks. Every call site checks it for null, so the dialog works without
     * one.
     */
    private Listener listener;
    private ToggleButton frameToggle;
    /**
     * Camera whose parameters are read when the view is built and to which exposure and flash
     * changes are applied; it is also handed to the advanced settings dialog.
     */
    private Camera camera;
    /**
     * Parameters read once in onCreateView. setupExposure and setupFlashModes read them, and the
     * flash listener updates their flash mode so later comparisons follow the camera.
     */
    private Camera.Parameters cameraParameters;
    private boolean advancedFlag;
    /**
     * These three are static, so the on/off states are shared by every instance and readable from
     * other classes. Each is reloaded from BoolPrefs when the view is created and replaced with
     * putBool's result on each tap.
     */
    public static boolean screenFlashEnabled;
    public static boolean locationEnabled;
    public static boolean faceDetectionEnabled;
    /**
     * Views looked up in onCreateView. The text views show each toggle row's current on or off
     * state.
     */
    LinearLayout dialogLayout;
    LinearLayout screenFlashLayout;
    LinearLayout locationLayout;
    LinearLayout faceDetectionLayout;
    TextView screenFlashText;
    TextView locationText;
    TextView faceDetectionText;

    /**
     * Uses a fullscreen translucent style with no title, so the dialog draws its own sliding panel
     * over a see-through backdrop. Listener and camera are set directly on the instance rather
     * than passed as arguments.
     */
    public static FrontCameraSettingsDialog newInstance(Listener listener, Camera camera)
    {
        FrontCameraSettingsDialog dialog = new FrontCameraSettingsDialog();
        dialog.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setListener(listener);
        dialog.setCamera(camera);
        return dialog;
    }

    public void setCamera(Camera camera)
    {
        this.camera = camera;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }


    /**
     * Starts the slide-out animation when the panel and activity exist, then dismisses after 300
     * ms whether or not it animated, which gives the animation time to play.
     */
    private void dismissWithAnimation()
    {
        if (dialogLayout != null && getActivity() != null)
        {
            Animation animation = AnimationUtils.makeOutAnimation(getActivity(), false);
            dialogLayout.startAnimation(animation);
        }

        // The Handler posts to the thread that calls this method, which is the UI thread for the
        // click and touch callers here.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismiss();
            }
        }, 300);

    }

    /**
     * Fills a three-column grid with toggle items for screen flash, face detection and location.
     * Each item shows on or off text and starts selected from the current CameraSettings values.
     */
    private void setupButtons(View rootView)
    {
        RecyclerView toggleButtonsRecyclerView = (RecyclerView) rootView.findViewById(R.id.buttons_recycler_view);
        toggleButtonsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        List<MediaItem> mediaItems = new ArrayList<>();

        mediaItems.add(new MediaItem.MediaItemBuilder()
                .setIconRes(R.drawable.ic_flash)
                .setLabel(getString(R.string.screen_flash_lbl))
                .setOnText(getString(R.string.on))
                .setOffText(getString(R.string.off))
                .setSelected(CameraSettings.getInstance(getActivity()).isFlash())
                .setListener(new MediaItem.Listener()
                {
                    @Override
                    public void onClick()
                    {
                    }
                })
                .build());

        mediaItems.add(new MediaItem.MediaItemBuilder()
                .setIconRes(R.drawable.ic_face)
                .setLabel(getString(R.string.face_detection_lbl))
                .setOnText(getString(R.string.on))
                .setOffText(getString(R.string.off))
                .setSelected(CameraSettings.getInstance(getActivity()).isFrontCameraFaceDetection())
                .setListener(new MediaItem.Listener()
                {
                    @Override
                    public void onClick()
                    {
                    }
                })
                .build());


        mediaItems.add(new MediaItem.MediaItemBuilder()
                .setIconRes(R.drawable.ic_location)
                .setLabel(getString(R.string.location_lbl))
                .setOnText(getString(R.string.on))
                .setOffText(getString(R.string.off))
                .setSelected(CameraSettings.getInstance(getActivity()).isFrontCameraLocation()
                        && LocationHelper.getInstance().hasPermission(getActivity()))
                .setListener(new MediaItem.Listener()
                {
                    @Override
                    public void onClick()
                    {
                    }
                })
                .build());


        toggleButtonsRecyclerView.setAdapter(new ToggleButtonAdapter(mediaItems));
    }

    /**
     * Binds the frame toggle to the brightness flag in CameraSettings and reports changes to the
     * listener.
     */
    private void setupFrameToggle(View rootView)
    {
        frameToggle = (ToggleButton) rootView.findViewById(R.id.frame_button);

        // The listener is attached before the stored state is applied below. If the stored value
        // differs from the button's current state, setChecked fires it once, writing the same
        // value back and notifying the host.
        frameToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                CameraSettings.getInstance(getActivity()).setBrightness(isChecked);
                if (listener != null)
                {
                    listener.onFrameChanged(isChecked);
                }
            }
        });

        frameToggle.setChecked(CameraSettings.getInstance(getActivity()).isBrightness());
    }

    /**
     * Offers three frame sizes and converts between the stored 1 to 3 scale and the zero-based
     * spinner position in both directions.
     */
    private void setupFrameSize(View rootView)
    {
        Spinner frameSizeSpinner = (Spinner) rootView.findViewById(R.id.frame_size_spinner);

        int frameSize = CameraSettings.getInstance(getActivity()).getFrameSize();
        final List<String> frameSizes = new ArrayList<>();

        frameSizes.add(getString(R.string.small));
        frameSizes.add(getString(R.string.medium));
        frameSizes.add(getString(R.string.large));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, frameSizes);
        frameSizeSpinner.setAdapter(adapter);

        // Stored frame sizes run from 1 (small) to 3 (large), one above the spinner position
        switch (frameSize)
        {
            case 1:
                frameSizeSpinner.setSelection(0);
                break;
            case 2:
                frameSizeSpinner.setSelection(1);
                break;
            case 3:
                frameSizeSpinner.setSelection(2);
                break;
        }

        frameSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Converts the position back to the stored scale: picking large at position 2
                // stores and reports 3.
                int size = position + 1;
                CameraSettings.getInstance(getActivity()).setFrameSize(size);
                if (listener != null)
                {
                    listener.onFrameSizeChanged(size);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Shows brightness as a percentage and edits it in tenths: a bar of 0 to 10 maps to stored
     * values 0.0 to 1.0.
     */
    private void setupBrightness(View rootView)
    {
        final TextView valueText = (TextView) rootView.findViewById(R.id.brithness_value);

        float value = CameraSettings.getInstance(getActivity()).getBrightnessValue();


        // The label comes from the stored value, while the bar below truncates it to a whole
        // tenth. A stored 0.25 shows 25% but places the bar at 2, and the next bar change relabels
        // it from the step, e.g. step 3 shows 30%.
        valueText.setText((int) (value * 100) + "%");


        SeekBar brightnessSeekBar = (SeekBar) rootView.findViewById(R.id.brithness_seekbar);
        brightnessSeekBar.setMax(10);
        // Progress is set before the listener is attached, so restoring it neither writes back nor
        // notifies.
        brightnessSeekBar.setProgress((int) (value * 10));

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Each step is 10 percent: progress 7 shows 70%, then stores and reports 0.7.
                valueText.setText((progress * 10) + "%");
                float value = (float) progress / (float) 10;
                CameraSettings.getInstance(getActivity()).setBrightnessValue(value);
                if (listener != null)
                {
                    listener.onBrightnessChanged(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    /**
     * Maps the camera's exposure compensation range onto a zero-based seek bar, labels the current
     * index, and applies a new index only when the user releases the bar.
     */
    private void setupExposure(View rootView)
    {
        final ViewGroup exposureLayout = (ViewGroup) rootView.findViewById(R.id.exposure_layout);
        final SeekBar exposureSeekBar = (SeekBar) rootView.findViewById(R.id.exposure_seekbar);

        final TextView valueText = (TextView) rootView.findViewById(R.id.exposure_value);

        final int maxExposureCompensation = cameraParameters.getMaxExposureCompensation();
        final int minCompensation = cameraParameters.getMinExposureCompensation();


        // The camera reports 0 for both limits when exposure compensation is unsupported, so the
        // whole section is hidden.
        if (maxExposureCompensation == 0 && minCompensation == 0)
        {
            exposureLayout.setVisibility(View.GONE);
        } else
        {
            exposureLayout.setVisibility(View.VISIBLE);


            // The Camera API gives a minimum of zero or below, so abs(min) shifts the range to
            // start at 0: min -12 and max 12 give a bar of 0 to 24.
            exposureSeekBar.setMax(maxExposureCompensation + Math.abs(minCompensation));

            int exposureCompensation = cameraParameters.getExposureCompensation();
            // Continuing that example, a current index of 3 sits at progress 15. The listeners
            // reverse this with min + progress, so 15 maps back to 3.
            exposureSeekBar.setProgress(exposureCompensation + Math.abs(minCompensation));

            valueText.setText(exposureCompensation + "");

            exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Only the label follows the drag; nothing is stored or applied until the
                    // touch ends.
                    valueText.setText(minCompensation + seekBar.getProgress() + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    // Computed once and captured as final, so the background task applies the
                    // value seen at release.
                    final int compensation = minCompensation + seekBar.getProgress();

                    // Persisted right away on the UI thread; the camera itself is updated
                    // afterwards by the task below.
                    CameraSettings.getInstance(getActivity()).setFrontCameraExposure(compensation);

                    // onPreExecute shows the host's progress indicator. doInBackground delegates
                    // to runInBackground to set the compensation away from the UI thread.
                    // onPostExecute delegates to postResult to hide the indicator. The host must
                    // be a MainActivity for the casts.
                    new AsyncTask<Void, Void, Boolean>()
                    {

                        protected Boolean runInBackground(Void... params)
                        {
                            CameraUtils.setExposureCompensation(camera, compensation);
                            return null;
                        }

                        protected void postResult(Boolean aBoolean)
                        {
                            super.onPostExecute(aBoolean);

                            // The fragment may be detached by the time the camera call finishes,
                            // so the activity is checked before hiding progress.
                            if (getActivity() != null)
                            {
                                ((MainActivity) getActivity()).hideProgress();
                            }
                        }

                        @Override
                        protected void onPreExecute()
                        {
                            super.onPreExecute();
                            ((MainActivity) getActivity()).showProgress();
                        }

                        @Override
                        protected Boolean doInBackground(Void[] params)
                        {
                            runInBackground(params);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean)
                        {
                            postResult(aBoolean);
                        }
                    }.execute();
                }
            });
        }
    }

    /**
     * Used instead of setupExposure when no camera parameters are available.
     */
    private void hideExposure(View rootView)
    {
        ViewGroup exposureLayout = (ViewGroup) rootView.findViewById(R.id.exposure_layout);
        exposureLayout.setVisibility(View.GONE);
    }

    /**
     * Lists the camera's supported flash mode strings in a spinner and preselects the current
     * mode. On a new pick it persists the mode and applies it to the camera with the preview
     * restarted.
     */
    private void setupFlashModes(View rootView)
    {
        final ViewGroup flashLayout = (ViewGroup) rootView.findViewById(R.id.flash_layout);

        final List<String> flashModes = cameraParameters.getSupportedFlashModes();

        // Null or empty means there are no selectable flash modes, so the row is hidden.
        if (flashModes == null || flashModes.isEmpty())
        {
            flashLayout.setVisibility(View.GONE);
        } else
        {
            flashLayout.setVisibility(View.VISIBLE);

            final Spinner flashSpinner = (Spinner) rootView.findViewById(R.id.spinner_flash);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, flashModes);
            flashSpinner.setAdapter(adapter);

            // Finds the index whose string equals the current flash mode; if none matches, the
            // spinner keeps its default first item.
            for (int i = 0; i < flashModes.size(); i++)
            {
                String mode = flashModes.get(i);
                if (mode.equals(cameraParameters.getFlashMode()))
                {
                    flashSpinner.setSelection(i);
                }
            }

            flashSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        String mode = flashModes.get(position);

                        // The choice is persisted even when it matches the current mode, because
                        // this runs before the early return below.
                        CameraSettings.getInstance(getActivity()).setFrontCameraFlash(mode);

                        // Skips the preview restart when the mode already matches, which also
                        // absorbs a selection event that repeats the preselected mode.
                        if (cameraParameters.getFlashMode() != null && cameraParameters.getFlashMode().equals(mode))
                        {
                            return;
                        }
                        // The preview is stopped around the flash change and started again after
                        // it.
                        camera.stopPreview();
                        CameraUtils.setFlashMode(camera, mode);
                        // Keeps the held parameters in step, so picking the first mode again counts
                        // as a change.
                        cameraParameters.setFlashMode(mode);
                        camera.startPreview();

                    } catch (RuntimeException e)
                    {
                        // Camera calls report failures as RuntimeException, which is caught here
                        // so a failed change is logged instead of escaping the selection callback.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }
    }

    /**
     * Used instead of setupFlashModes when no camera parameters are available.
     */
    private void hideFlashModes(View rootView)
    {
        ViewGroup flashLayout = (ViewGroup) rootView.findViewById(R.id.flash_layout);
        flashLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the panel in a fixed order: the on/off rows and color strip come first, then the
     * parameter read, the frame, size and brightness controls, the camera-dependent sections and
     * finally the action buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_frontcamera_settings, container, false);

        locationLayout = (LinearLayout) rootView.findViewById(R.id.location_layout);
        screenFlashLayout = (LinearLayout) rootView.findViewById(R.id.screen_falsh_layout);
        screenFlashText = (TextView) rootView.findViewById(R.id.textscrenn);
        faceDetectionLayout = (LinearLayout) rootView.findViewById(R.id.face_detection_layout);
        locationText = (TextView) rootView.findViewById(R.id.textLocation);
        faceDetectionText = (TextView) rootView.findViewById(R.id.textface);


        // Screen flash defaults to on when never saved; location below defaults to off and face
        // detection to on.
        screenFlashEnabled = BoolPrefs.getBool(getActivity(), BoolPrefs.screenFlashKey, true);
        Log.e("========", "=======" + screenFlashEnabled);
        if (screenFlashEnabled)
        {
            screenFlashText.setText("on");
        } else
        {
            screenFlashText.setText("off");
        }


        // Each tap flips the label, writes the new state to BoolPrefs and mirrors it into
        // CameraSettings, so both stores hold the same value.
        screenFlashLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (screenFlashEnabled)
                {
                    screenFlashText.setText("off");

                    screenFlashEnabled = BoolPrefs.putBool(getActivity(), BoolPrefs.screenFlashKey, false);

                    CameraSettings.getInstance(getActivity()).setFlash(screenFlashEnabled);

                } else
                {
                    screenFlashText.setText("on");

                    screenFlashEnabled = BoolPrefs.putBool(getActivity(), BoolPrefs.screenFlashKey, true);

                    CameraSettings.getInstance(getActivity()).setFlash(screenFlashEnabled);

                }
            }
        });


        locationEnabled = BoolPrefs.getBool(getActivity(), BoolPrefs.locationKey, false);
        if (locationEnabled)
        {
            locationText.setText("on");
        } else
        {
            locationText.setText("off");
        }


        locationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (locationEnabled)
                {
                    locationText.setText("Off");

                    locationEnabled = BoolPrefs.putBool(getActivity(), BoolPrefs.locationKey, false);

                    CameraSettings.getInstance(getActivity()).setFrontCameraLocation(locationEnabled);
                } else
                {
                    locationText.setText("on");

                    locationEnabled = BoolPrefs.putBool(getActivity(), BoolPrefs.locationKey, true);

                    CameraSettings.getInstance(getActivity()).setFrontCameraLocation(locationEnabled);
                }


                // Enabling starts location updates when permission is held; otherwise it asks for
                // permission and closes the dialog.
                if (locationEnabled)
                {
                    if (LocationHelper.getInstance().hasPermission(getActivity()))
                    {
                        LocationHelper.getInstance().startUpdates(getActivity());
                    } else
                    {
                        LocationHelper.getInstance().requestPermission(getActivity());
                        dismiss();
                    }
                } else
                {
                    // Updates are stopped only when the back camera's location setting is also
                    // off, so turning off front camera location leaves the back camera's updates
                    // running.
                    if (!CameraSettings.getInstance(getActivity()).isBackCameraLocation())
                    {
                        LocationHelper.getInstance().stopUpdates();
                    }
                }
            }
        });


        faceDetectionEnabled = BoolPrefs.getBool(getActivity(), BoolPrefs.faceDetectionKey, true);

        if (faceDetectionEnabled)
        {
            faceDetectionText.setText("on");
        } else
        {
            faceDetectionText.setText("off");
        }

        // Besides updating both stores, each tap reports the new state to the listener so the host
        // can react.
        faceDetectionLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (faceDetectionEnabled)
                {
                    faceDetectionText.setText("off");
                    faceDetectionEnabled = BoolPrefs.putBool(getActivity(), BoolPrefs.faceDetectionKey, false);
                    CameraSettings.getInstance(getActivity()).setFrontCameraFaceDetection(faceDetectionEnabled);

                    if (listener != null)
                    {
                        listener.onFaceDetectionChanged(faceDetectionEnabled);
                    }

                } else
                {
                    faceDetectionText.setText("on");
                    faceDetectionEnabled = BoolPrefs.putBool(getActivity(), BoolPrefs.faceDetectionKey, true);
                    CameraSettings.getInstance(getActivity()).setFrontCameraFaceDetection(faceDetectionEnabled);

                    if (listener != null)
                    {
                        listener.onFaceDetectionChanged(faceDetectionEnabled);
                    }

                }
            }
        });


        // Makes the root clickable so it consumes touches that reach it.
        rootView.setClickable(true);


        dialogLayout = (LinearLayout) rootView.findViewById(R.id.dialog_layout);
        // Slides the panel in; dismissWithAnimation slides it back out.
        Animation animation = AnimationUtils.makeInAnimation(getActivity(), false);
        dialogLayout.startAnimation(animation);

        // Any touch event on the transparent area around the panel closes the dialog, not only a
        // click, and returning true consumes it.
        rootView.findViewById(R.id.transparent_layout).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                dismissWithAnimation();
                return true;
            }
        });


        colorRecyclerView = (RecyclerView) rootView.findViewById(R.id.color_recycler_view);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        colorAdapter = new ColorAdapter(getActivity(), new ColorAdapter.OnColorSelectedListener()
        {
            @Override
            public void onColorSelected(int color)
            {
                selectedColor = color;
                if (listener != null)
                {
                    listener.onColorChanged(color);
                }
            }
        });
        colorRecyclerView.setAdapter(colorAdapter);

        // The stored color value is passed straight to the adapter as its selected position.
        selectedColor = CameraSettings.getInstance(getActivity()).getColor();

        colorAdapter.setSelectedPosition(selectedColor);


        // Must come before the setup calls below that read cameraParameters. When it is null, both
        // camera-dependent sections are hidden instead.
        cameraParameters = CameraUtils.getCameraParameters(camera);

        setupFrameToggle(rootView);
        setupFrameSize(rootView);
        setupBrightness(rootView);

        if (cameraParameters != null)
        {
            setupExposure(rootView);
            setupFlashModes(rootView);
        } else
        {
            hideExposure(rootView);
            hideFlashModes(rootView);
        }


        ImageView closeButton = (ImageView) rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissWithAnimation();
            }
        });

        TextView advancedSettingsButton = (TextView) rootView.findViewById(R.id.advanced_settings_button);
        advancedSettingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the advanced settings for the same camera, casting the host to
                // MainActivity, then closes this panel.
                DialogUtils.showAdvancedSettings(getActivity(), camera, true, (MainActivity) getActivity(), advancedFlag);
                dismissWithAnimation();
            }
        });

        setupButtons(rootView);

        return rootView;
    }

    /**
     * Callbacks through which the host applies changes from this panel. Color, frame, frame size,
     * brightness and face detection are reported, while screen flash, location, exposure and flash
     * mode are only stored or applied here.
     */
    public interface Listener
    {
        void onColorChanged(int color);

        void onFrameChanged(boolean isChecked);

        void onFrameSizeChanged(int size);

        void onBrightnessChanged(float value);

        void onFaceDetectionChanged(boolean enabled);
    }


}
