/*
 * Runs the camera screen: it opens either the front or the back camera on a background task, shows
 * its live preview in a surface view, and takes photos or records video when asked by buttons,
 * volume keys or a broadcast. A front-camera photo can use a full-screen colored overlay at full
 * brightness as its flash. The boolean fields previewReady, countdownActive, recordingActive,
 * videoMode and frontCameraSelected are shared state that decides which actions may run, and
 * frontCameraSelected picks which of the two camera and preview field pairs is live. onResume asks
 * for permissions and opens the camera, while onPause releases both cameras and nulls their
 * fields, so every camera use must cope with a null camera after a pause. Photos are saved on a
 * background task and then opened in a viewer.
 */
package dream.villa.flash.camera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.adapter.SideMenuAdapter;
import dream.villa.flash.camera.dialog.AdvancedSettingsDialog;
import dream.villa.flash.camera.dialog.CameraSettingsDialog;
import dream.villa.flash.camera.dialog.FrontCameraSettingsDialog;
import dream.villa.flash.camera.dialog.TimerDialog;
import dream.villa.flash.camera.location.LocationHelper;
import dream.villa.flash.camera.overlay.ColorScale;
import dream.villa.flash.camera.overlay.SlidingPanels;
import dream.villa.flash.camera.overlay.VideoRecorder;
import dream.villa.flash.camera.prefs.CameraSettings;
import dream.villa.flash.camera.util.BitmapHelper;
import dream.villa.flash.camera.util.CameraUtils;
import dream.villa.flash.camera.util.DialogUtils;
import dream.villa.flash.camera.util.DimenUtils;
import dream.villa.flash.camera.util.ExifUtils;
import dream.villa.flash.camera.util.FileUtils;
import dream.villa.flash.camera.util.FocusUtils;
import dream.villa.flash.camera.util.Navigator;
import dream.villa.flash.camera.util.ScreenBrightness;
import dream.villa.flash.camera.util.ViewAnimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Also receives callbacks: recorder error reports, preview size changes from the advanced settings
 * dialog, and front camera settings changes such as frame, brightness, color and face detection.
 */
public class MainActivity extends AppCompatActivity implements
        VideoRecorder.Reporter,
        AdvancedSettingsDialog.PreviewSizeListener,
        FrontCameraSettingsDialog.Listener {

    /**
     * Only the field that matches frontCameraSelected is kept open; releaseUnselectedCamera closes
     * and nulls the other one before the selected camera is opened.
     */
    private Camera backCamera;
    private Camera frontCamera;

    /**
     * Each preview is built once per opened camera in setupPreview and is nulled together with its
     * camera on release, which is how setupPreview knows a new one is needed.
     */
    private CameraPreview backCameraPreview;
    private CameraPreview frontCameraPreview;


    /**
     * Becomes true only after startPreview's background step succeeds, and false while a preview
     * is starting, a picture is being taken or the activity is paused; takePhoto refuses to shoot
     * while it is false.
     */
    private boolean previewReady;
    /**
     * Stops startFaceDetection from starting detection twice; stopFaceDetection resets it.
     */
    private boolean faceDetectionRunning;
    /**
     * True while the self-timer counts down, so takePhoto ignores every other trigger until the
     * countdown calls it itself.
     */
    private boolean countdownActive;
    /**
     * Starts true, so the first camera opened after launch is the front one.
     */
    private boolean frontCameraSelected = true;
    private boolean sideMenuOpen;


    /**
     * True from startRecording until stopRecording; clearing it also ends the once-a-second timer
     * loop in scheduleTimerUpdate.
     */
    private boolean recordingActive;
    /**
     * Decides what the broadcast trigger does: take a photo, or toggle recording on and off.
     */
    private boolean videoMode;
    private boolean firstStart = true;
    /**
     * Passed on to every viewer, gallery, info screen and settings dialog this activity opens.
     */
    private boolean saveToGallery;
    Activity activity;
    /**
     * Wall-clock milliseconds when recording began; the elapsed time shown is the current time
     * minus this value.
     */
    private long recordStartTime;

    /**
     * Built lazily by the first showProgress and reused after that.
     */
    private Dialog progressDialog;
    AVLoadingIndicatorView loadingIndicator;

    private FrameLayout previewLayout;
    private SideMenuAdapter sideMenuAdapter;
    private View flashScreen;
    /**
     * Hides the zoom slider and its label 2 seconds after the last touch; a touch down on the
     * slider cancels it and lifting the finger starts it again.
     */
    private CountDownTimer zoomHideTimer;
    /**
     * Formats elapsed milliseconds as minutes and seconds; the UTC zone keeps the local offset out
     * of a duration.
     */
    private SimpleDateFormat timeFormat;
    private int screenWidth;
    private int screenHeight;

    /**
     * Rectangle marker placed over the preview while a face is detected; null when no marker is
     * shown.
     */
    private View faceView;
    /**
     * Sliding colored panels around the preview, expanded for the front camera when the frame or
     * brightness setting is on.
     */
    private SlidingPanels lightController;
    private ImageView timerButton;
    private ImageView captureButton;
    private ImageView galleryButton;
    private ImageView infoButton;
    private TextView timerCounterText;
    private ImageView exitVideoButton;
    private ImageView recordButton;
    private ImageView videoButton;
    private TextView videoTimerText;
    private ImageView settingsButton;
    private ImageView switchCameraButton;
    private ImageView colorEffectButton;
    private ImageView sideMenuBackButton;
    private ImageView stopButton;
    private TextView zoomLevelText;
    private SeekBar zoomSeekBar;
    private TextView autoFocusText;
    private RecyclerView sideMenuRecyclerView;
    private TextView sideMenuTitle;
    private RelativeLayout sideMenuLayout;

    AdView adView;
    AdRequest adRequest;
    InterstitialAd interstitialAd;

    /**
     * Registered in onResume and unregistered in onPause, so it only acts while the activity is in
     * the foreground. Outside video mode each broadcast takes a photo; in video mode each one
     * toggles recording.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!videoMode) {
                takePhoto();
            } else {
                if (recordingActive) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        }
    };

    private void startRecording() {
        // Set first so takePhoto, which checks it, ignores shutter triggers during the recording.
        recordingActive = true;

        hideControls();
        hideRecordButtons();
        // The stop button fades in 300 ms later, after the photo and record buttons have begun
        // fading out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showStopButton();
            }
        }, 300);

        // The recorder is a shared instance; it gets this activity as its reporter, so a recording
        // error comes back through report, which stops the recording.
        VideoRecorder.getInstance(MainActivity.this).start(this, getActiveCamera(), frontCameraSelected);

        recordStartTime = System.currentTimeMillis();
        timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Reset before the fade-in so a duration from an earlier recording is not shown.
        videoTimerText.setText("00:00");

        ViewAnimator.fadeIn(videoTimerText);

        // Starts the one-second refresh loop that keeps the timer text current.
        scheduleTimerUpdate();
    }

    /**
     * Each run posts the next one a second later, forming a loop that ends as soon as
     * recordingActive is false. Example: 75000 ms elapsed gives a Date at 00:01:15 UTC, which the
     * mm:ss format shows as 01:15; past 60 minutes the minutes wrap back to 00.
     */
    private void scheduleTimerUpdate() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recordingActive) {
                    Date date = new Date(System.currentTimeMillis() - recordStartTime);
                    videoTimerText.setText(timeFormat.format(date));
                    scheduleTimerUpdate();
                }
            }
        }, 1000);
    }

    private void stopRecording() {
        // Cleared first so the timer loop stops at its next run.
        recordingActive = false;
        ViewAnimator.fadeOut(videoTimerText);
        VideoRecorder.getInstance(MainActivity.this).stop();

        // The output file is read after stop but before release, and the viewer opens only if the
        // recorder produced a file.
        File videoFile = VideoRecorder.getInstance(this).getOutputFile();
        if (videoFile != null) {
            String path = videoFile.getAbsolutePath();
            Navigator.openVideo(this, path, saveToGallery);
        }

        VideoRecorder.getInstance(MainActivity.this).release();

        hideStopButton();
        showControls();
    }

    /**
     * Leaves video mode without recording; recordingActive is cleared only after the 300 ms delay,
     * together with showing the photo controls again.
     */
    private void exitVideoMode() {
        videoMode = false;
        hideRecordButtons();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showControls();
                recordingActive = false;
            }
        }, 300);
    }

    /**
     * Full brightness plus the colored overlay make up the front camera's flash; hideFlashScreen
     * puts back the stored brightness and removes the overlay.
     */
    private void showFlashScreen() {
        ScreenBrightness.setScreenBrightness(this, 1.0f);
        flashScreen.setVisibility(View.VISIBLE);
    }

    private void hideFlashScreen() {
        ScreenBrightness.setScreenBrightness(this, CameraSettings.getInstance(this).getBrightnessValue());
        flashScreen.setVisibility(View.GONE);
    }

    /**
     * Builds a titleless, non-cancelable dialog with a transparent window and a white-tinted
     * spinner. The user cannot dismiss it, so every showProgress needs a later hideProgress.
     */
    private void createProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar_avi);
        loadingIndicator = new AVLoadingIndicatorView(this);
        loadingIndicator.show();
        ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progress_bar);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    /**
     * Opening and releasing cameras runs off the main thread; the preview view is attached on the
     * main thread in onPostExecute, and a failed open ends the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private void openCameraAsync() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                releaseUnselectedCamera();
                return openSelectedCamera();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                hideProgress();

                if (result) {
                    setupPreview();
                } else {
                    showErrorAndFinish("Failed to open camera");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
                // Face detection is stopped on the camera being left before the background step
                // releases it; frontCameraSelected already holds the new choice here, so the
                // camera on the other side is the one being left.
                if (frontCameraSelected) {
                    stopFaceDetection(backCamera);
                } else {
                    stopFaceDetection(frontCamera);
                }
            }
        }.execute();
    }

    // Releases the camera that is not selected any more
    private void releaseUnselectedCamera() {
        // Nulling both fields after release makes openSelectedCamera and setupPreview build them
        // again when this side is selected later.
        if (frontCameraSelected) {
            CameraUtils.releaseCamera(backCamera, backCameraPreview);
            backCamera = null;
            backCameraPreview = null;
        } else {
            CameraUtils.releaseCamera(frontCamera, frontCameraPreview);
            frontCamera = null;
            frontCameraPreview = null;
        }
    }

    /**
     * Returns false only when opening fails; a camera that is already open is reused, so a second
     * call does not open another instance.
     */
    private boolean openSelectedCamera() {
        if (frontCameraSelected) {
            if (frontCamera == null) {
                frontCamera = CameraUtils.openCamera(this, true);
                if (frontCamera == null) {
                    return false;
                }
            }
        } else {
            if (backCamera == null) {
                backCamera = CameraUtils.openCamera(this, false);
                if (backCamera == null) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * A new preview replaces whatever the layout held, including the other camera's preview and
     * any face marker; if the selected camera already has a preview, nothing changes.
     */
    private void setupPreview() {
        if (frontCameraSelected) {
            if (frontCameraPreview == null) {
                frontCameraPreview = new CameraPreview(this, frontCamera);
                previewLayout.removeAllViews();
                previewLayout.addView(frontCameraPreview);
            }
        } else {
            if (backCameraPreview == null) {
                backCameraPreview = new CameraPreview(this, backCamera);
                previewLayout.removeAllViews();
                previewLayout.addView(backCameraPreview);
            }
        }
    }

    /**
     * Checks both permissions again instead of trusting one result, so the camera opens only once
     * camera and storage are both granted.
     */
    private void checkPermissionsAndStart() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
            openCameraAsync();
        }
    }

    /**
     * Returns true when nothing is missing, so the caller can open the camera at once. Otherwise
     * it asks only for the missing permissions under request code 1, handled in
     * onRequestPermissionsResult, and returns false.
     */
    private boolean requestPermissions() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!permissions.isEmpty()) {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            ActivityCompat.requestPermissions(this, permissionArray, 1);
            return false;
        }

        return true;
    }

    /**
     * The stored setting is a color index; ColorScale turns it into the actual color used by both
     * the side panels and the flash overlay.
     */
    private void applyFlashColor() {
        int color = ColorScale.getInstance(this).getColor(CameraSettings.getInstance(this).getColor());
        lightController.setPanelColor(color);
        flashScreen.setBackgroundColor(color);
    }

    private void takePicture(Camera camera) {
        // Cleared before shooting so no second picture starts; it stays false until a preview is
        // started again.
        previewReady = false;
        try {
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    savePicture(data);
                }
            });
        } catch (RuntimeException ex) {
            DialogUtils.showError(this, "Failed to take picture");
            // The flash overlay is removed here, since savePicture, which normally hides it, is
            // not reached when the call throws.
            if (CameraSettings.getInstance(this).isFlash()) {
                hideFlashScreen();
            }
            // The preview is started again, which marks it ready for the next photo.
            startPreview(camera);
        }
    }

    /**
     * Ignored during a countdown or a recording. The readiness check comes first, so a camera that
     * is not ready shows that message even when the camera field is also null.
     */
    private void takePhoto() {
        if (!countdownActive && !recordingActive) {
            if (!previewReady) {
                Toast.makeText(this, "error taking picture - camera not ready", Toast.LENGTH_SHORT).show();
            } else if (frontCameraSelected && frontCamera == null) {
                Toast.makeText(this, "error taking picture - front camera is null", Toast.LENGTH_SHORT).show();
            } else if (!frontCameraSelected && backCamera == null) {
                Toast.makeText(this, "error taking picture - back camera is null", Toast.LENGTH_SHORT).show();
            } else {
                // Front camera with flash on: the shot waits for the overlay's layout pass and
                // then another 1000 ms, so the bright screen is already showing when the picture
                // is taken.
                if (frontCameraSelected && CameraSettings.getInstance(this).isFlash()) {
                    flashScreen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    takePicture(getActiveCamera());
                                }
                            }, 1000);

                            // The listener removes itself after the first layout pass so only one
                            // picture is scheduled; removeOnGlobalLayoutListener exists from API
                            // 16, older versions use the deprecated name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                flashScreen.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                flashScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });

                    // Showing the overlay causes the layout pass the listener waits for, so the
                    // listener must be added before this call.
                    showFlashScreen();
                } else {
                    takePicture(getActiveCamera());
                }
            }
        }
    }

    /**
     * Installs a listener only when the setting for the given camera is on; the listener marks the
     * first reported face and removes the marker when no face is reported.
     */
    private void setupFaceDetection(Camera camera, boolean isFrontCamera) {
        boolean faceDetection;
        if (isFrontCamera)
            faceDetection = CameraSettings.getInstance(this).isFrontCameraFaceDetection();
        else
            faceDetection = CameraSettings.getInstance(this).isBackCameraFaceDetection();

        if (camera != null && faceDetection) {
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                    if (faces != null && faces.length > 0) {
                        drawFaceRect(faces[0].rect);
                    } else {
                        removeFaceView();
                    }
                }
            });
        }
    }

    private void focusOnTouch(MotionEvent event) {
        // The listener is empty, so nothing here reacts to the focus result.
        FocusUtils.setFocusArea(getActiveCamera(), event, previewLayout, new FocusUtils.FocusListener() {
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void savePicture(final byte[] data) {
        // Runs before the null check, so the overlay and its full brightness are removed even when
        // no image data arrived.
        hideFlashScreen();

        if (data == null) {
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            // Set in onPreExecute on the main thread before the background step reads it; null
            // there means no file could be created, which ends the task with an error message.
            private File outputFile;
            private String errorMessage;

            @Override
            protected Boolean doInBackground(Void... params) {
                if (outputFile == null) {
                    errorMessage = "Error creating media file, check storage permissions";
                    return false;
                }

                try {
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    Bitmap bitmap = BitmapHelper.decodeByteArray(data);
                    if (bitmap != null) {
                        // The front camera passes 180 and 90, the back camera 0 and 270, as the
                        // second and third values to applyTransform.
                        int flipY = frontCameraSelected ? 180 : 0;
                        int rotation = frontCameraSelected ? 90 : 270;
                        Bitmap rotatedBitmap = BitmapHelper.applyTransform(bitmap, 0, flipY, rotation);
                        // Re-encodes at JPEG quality 100; the transformed bitmap is recycled after
                        // writing.
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        rotatedBitmap.recycle();

                        fos.close();
                    } else {
                        fos.close();
                        errorMessage = "out of memory error";
                        return false;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    errorMessage = "File not found";
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMessage = "Error accessing file";
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    FileUtils.scanFile(MainActivity.this, outputFile);

                    // Location is written only when the current camera's location setting is on,
                    // using the last location LocationHelper holds.
                    if ((frontCameraSelected && CameraSettings.getInstance(MainActivity.this).isFrontCameraLocation()) ||
                            (!frontCameraSelected && CameraSettings.getInstance(MainActivity.this).isBackCameraLocation())) {
                        ExifUtils.writeGpsLocation(outputFile, LocationHelper.getInstance().getLastLocation());
                    }

                    // The saved photo opens in the picture viewer by its absolute path.
                    Navigator.openPictureView(MainActivity.this, outputFile.getAbsolutePath(), saveToGallery);
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        DialogUtils.showError(MainActivity.this, errorMessage);
                    }
                }

                // Runs on both outcomes, matching the showProgress in onPreExecute.
                hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
                outputFile = FileUtils.newImageFile(MainActivity.this);
            }
        }.execute();

    }

    /**
     * Does nothing when the camera is null, detection already runs, or the camera reports no
     * support. faceDetectionRunning is set only after startFaceDetection succeeds, so a thrown
     * error leaves it false and a later call may try again.
     */
    private void startFaceDetection(Camera camera) {
        if (camera != null && !faceDetectionRunning &&
                CameraUtils.supportsFaceDetection(camera)) {
            try {
                setupFaceDetection(getActiveCamera(), frontCameraSelected);
                camera.startFaceDetection();
                faceDetectionRunning = true;
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * The 1300 ms delay lets the counter fade in before ticking starts. Each tick shows the
     * remaining whole seconds, truncated by integer division, so 2400 ms left shows 2.
     */
    private void startCountdown(final int seconds) {
        countdownActive = true;
        hideControls();
        // The color effect button is hidden directly, on top of the fade-out in hideControls, and
        // made visible again in onFinish.
        colorEffectButton.setVisibility(View.GONE);

        ViewAnimator.fadeIn(timerCounterText);
        timerCounterText.setText("" + seconds);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new CountDownTimer(seconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timerCounterText.setText("" + millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        // Must be cleared before calling takePhoto, because takePhoto ignores
                        // every call while a countdown is active.
                        countdownActive = false;
                        takePhoto();

                        timerCounterText.setText("0");
                        ViewAnimator.fadeOut(timerCounterText);
                        showControls();
                        colorEffectButton.setVisibility(View.VISIBLE);
                    }
                }.start();

            }
        }, 1300);
    }

    /**
     * The flag is cleared even when the camera is null. The face marker is removed in a runnable
     * posted to previewLayout, so the removal runs on the UI thread on a later pass.
     */
    private void stopFaceDetection(Camera camera) {
        if (camera != null) {
            try {
                camera.setFaceDetectionListener(null);
                camera.stopFaceDetection();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        if (faceView != null) {
            previewLayout.post(new Runnable() {
                @Override
                public void run() {
                    previewLayout.removeView(faceView);
                    faceView = null;
                }
            });
        }

        faceDetectionRunning = false;
    }

    private void setFrameVisible(boolean visible) {
        if (visible) {
            lightController.expand();
        } else {
            lightController.collapse();
        }
    }

    /**
     * Controlled by a boolean resource; when it is false no ad is requested at all. The banner
     * becomes visible only after an ad loads and is hidden when loading fails.
     */
    private void setupAds() {
        boolean adVisible = getResources().getBoolean(R.bool.isAdVisible);
        if (adVisible) {
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                }
            });
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
        }
    }

    /**
     * Like applyFlashColor but for a newly picked index, which is also saved so later launches use
     * it.
     */
    private void setFlashColor(int colorIndex) {
        int flashColor = ColorScale.getInstance(this).getColor(colorIndex);
        lightController.setPanelColor(flashColor);
        flashScreen.setBackgroundColor(flashColor);
        CameraSettings.getInstance(MainActivity.this).setColor(colorIndex);
    }

    /**
     * Starting the preview and, when the setting is on, face detection runs in the background;
     * previewReady becomes true only in onPostExecute after success, and a RuntimeException ends
     * the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private void startPreview(final Camera camera) {
        if (camera == null) {
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    camera.startPreview();
                    if ((frontCameraSelected && CameraSettings.getInstance(MainActivity.this).isFrontCameraFaceDetection()) ||
                            (!frontCameraSelected && CameraSettings.getInstance(MainActivity.this).isBackCameraFaceDetection())) {
                        startFaceDetection(camera);
                    }
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    previewReady = true;
                } else {
                    showErrorAndFinish("starting preview failed");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cleared on the main thread before the background start, so takePhoto cannot
                // shoot while the preview is restarting.
                previewReady = false;
            }
        }.execute();
    }

    /**
     * Both zoom views start hidden; showZoomControls reveals them when the preview is touched.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupZoom() {
        zoomSeekBar = (SeekBar) findViewById(R.id.zoom_seekbar);
        zoomSeekBar.setVisibility(View.GONE);

        zoomLevelText = (TextView) findViewById(R.id.zoom_level);
        zoomLevelText.setVisibility(View.GONE);

        zoomHideTimer = new CountDownTimer(2000, 100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                hideZoomControls();
            }
        };

        zoomSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    zoomHideTimer.cancel();
                } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    zoomHideTimer.start();
                }
                // Returning false lets the seek bar still handle the touch itself.
                return false;
            }
        });
    }

    /**
     * Fades only views that are visible, so repeated calls do not start a fade on an already
     * hidden view.
     */
    private void hideZoomControls() {
        if (zoomSeekBar.getVisibility() == View.VISIBLE) {
            ViewAnimator.fadeOut(zoomSeekBar);
        }

        if (zoomLevelText.getVisibility() == View.VISIBLE) {
            ViewAnimator.fadeOut(zoomLevelText);
        }
    }

    /**
     * Connects each button to its action; the exit, record and stop buttons start hidden until
     * video mode shows them.
     */
    private void bindControls() {
        timerButton = (ImageView) findViewById(R.id.timer);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimerDialog();
            }
        });

        videoButton = (ImageView) findViewById(R.id.video);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAudioPermissionAndRecord();
            }
        });

        exitVideoButton = (ImageView) findViewById(R.id.exit_video);
        exitVideoButton.setVisibility(View.GONE);
        exitVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitVideoMode();
            }
        });

        recordButton = (ImageView) findViewById(R.id.record);
        recordButton.setVisibility(View.GONE);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRecording();
            }
        });

        stopButton = (ImageView) findViewById(R.id.stop);
        stopButton.setVisibility(View.GONE);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });

        switchCameraButton = (ImageView) findViewById(R.id.camera);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });

        settingsButton = (ImageView) findViewById(R.id.settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSideMenu();
                // Front camera settings report back through this activity's
                // FrontCameraSettingsDialog.Listener methods; back camera settings only report
                // face detection changes, through an inline listener.
                if (frontCameraSelected) {
                    DialogUtils.showFrontCameraSettings(MainActivity.this, MainActivity.this, frontCamera, saveToGallery);
                } else {
                    DialogUtils.showBackCameraSettings(MainActivity.this, backCamera, saveToGallery, new CameraSettingsDialog.FaceDetectionListener() {
                        @Override
                        public void onFaceDetectionChanged(boolean faceDetection) {
                            if (faceDetection) {
                                startFaceDetection(getActiveCamera());
                            } else {
                                stopFaceDetection(getActiveCamera());
                            }
                        }
                    });
                }
            }
        });

        captureButton = (ImageView) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        galleryButton = (ImageView) findViewById(R.id.gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });

        infoButton = (ImageView) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 3 is the request code for the info screen's result.
                Navigator.openInfoForResult(MainActivity.this, saveToGallery, 3);
            }
        });

        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sideMenuOpen) {
                    closeSideMenu();
                }
            }
        });

        // Returns true on ACTION_DOWN and so consumes the gesture; a press either closes an open
        // side menu or, when it is closed, tries tap-to-focus and shows the zoom controls.
        previewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (sideMenuOpen) {
                        closeSideMenu();
                    } else {
                        // The label tells whether the current focus mode is auto; focusing on the
                        // touched area is attempted only in that mode.
                        if (isAutoFocusSupported()) {
                            autoFocusText.setText("Auto focus is ON");
                            focusOnTouch(event);
                        } else {
                            autoFocusText.setText("Auto focus is OFF");
                        }
                        ViewAnimator.fadeIn(autoFocusText);
                        // The focus label fades out again 2 seconds after each touch.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewAnimator.fadeOut(autoFocusText);
                            }
                        }, 2000);

                        showZoomControls();
                    }

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * True only when the camera's current focus mode is auto; a null camera, missing parameters or
     * an empty mode give false.
     */
    private boolean isAutoFocusSupported() {
        String focusMode = null;
        Camera.Parameters parameters = CameraUtils.getCameraParameters(getActiveCamera());
        if (parameters != null) {
            focusMode = parameters.getFocusMode();
        }

        return !TextUtils.isEmpty(focusMode) &&
                focusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Does nothing while the slider is already visible or when the camera offers neither plain nor
     * smooth zoom. The slider range is 0 to getMaxZoom and it starts at the current zoom.
     */
    private void showZoomControls() {
        if (zoomSeekBar.getVisibility() == View.GONE) {
            final Camera.Parameters parameters = CameraUtils.getCameraParameters(getActiveCamera());
            if (parameters == null) {
                return;
            }

            if (!parameters.isZoomSupported() && !parameters.isSmoothZoomSupported()) {
                return;
            }

            ViewAnimator.fadeIn(zoomSeekBar);
            zoomLevelText.setText("Zoom: " + parameters.getZoom());
            ViewAnimator.fadeIn(zoomLevelText);

            zoomHideTimer.start();

            zoomSeekBar.setMax(parameters.getMaxZoom());
            zoomSeekBar.setProgress(parameters.getZoom());
            // The parameters object is captured once here and reused for every change. Smooth zoom
            // is used when available, otherwise the zoom value is set directly; camera errors are
            // logged and the label still updates.
            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (parameters.isSmoothZoomSupported()) {
                        try {
                            getActiveCamera().startSmoothZoom(progress);
                        } catch (RuntimeException err) {
                            err.printStackTrace();
                        }
                    } else {
                        if (parameters.isZoomSupported()) {
                            parameters.setZoom(progress);
                            try {
                                getActiveCamera().setParameters(parameters);
                            } catch (RuntimeException err) {
                                err.printStackTrace();
                            }
                        }
                    }

                    zoomLevelText.setText("Zoom: " + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * May return null while a camera is being opened or after onPause has released both.
     */
    private Camera getActiveCamera() {
        return frontCameraSelected ? frontCamera : backCamera;
    }

    /**
     * The menu waits off-screen to the left, shifted by the list's width, until openSideMenu
     * slides it to x = 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSideMenu() {
        sideMenuBackButton = (ImageView) findViewById(R.id.side_menu_navigate_back);
        sideMenuBackButton.setVisibility(View.GONE);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.side_menu_title_layout);

        sideMenuLayout = (RelativeLayout) findViewById(R.id.color_effect_layout);

        sideMenuRecyclerView = (RecyclerView) findViewById(R.id.color_effects_recycler_view);
        sideMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        colorEffectButton = (ImageView) findViewById(R.id.color_effect_button);
        sideMenuTitle = (TextView) findViewById(R.id.side_menu_title);

        // Tapping the title brings the menu back from a submenu to the top-level settings list.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sideMenuTitle.setText(getString(R.string.settings));
                sideMenuAdapter.showSettings();
                sideMenuBackButton.setVisibility(View.GONE);
            }
        });

        // Acts on touch down, and consumes it, rather than waiting for a click.
        colorEffectButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleSideMenu();
                    return true;
                }
                return false;
            }
        });

        // Uses the width from the layout params because the list has not been measured yet during
        // onCreate.
        sideMenuLayout.setX(-sideMenuRecyclerView.getLayoutParams().width);

        sideMenuAdapter = new SideMenuAdapter(this, new SideMenuAdapter.SideMenuListener() {
            @Override
            public void onColorEffectsShown() {
                sideMenuTitle.setText(getString(R.string.color_effects));
                sideMenuBackButton.setVisibility(View.VISIBLE);
            }

            @Override
            @SuppressLint("StaticFieldLeak")
            public void onColorEffectPicked(final String effect) {
                // Picking a color effect resets the scene mode to auto, and picking a scene mode
                // resets the effect to none, so only one of the two is stored as active for each
                // camera.
                if (frontCameraSelected) {
                    CameraSettings.getInstance(MainActivity.this)
                            .setFrontCameraColorEffect(effect);
                    CameraSettings.getInstance(MainActivity.this)
                            .setFrontCameraSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                } else {
                    CameraSettings.getInstance(MainActivity.this)
                            .setBackCameraColorEffect(effect);
                    CameraSettings.getInstance(MainActivity.this)
                            .setBackCameraSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                }
                // The camera is updated off the main thread while the progress dialog blocks
                // input.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        CameraUtils.setColorEffect(getActiveCamera(), effect);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        hideProgress();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        showProgress();
                    }
                }.execute();

            }

            @Override
            public void onSceneModesShown() {
                sideMenuTitle.setText(getString(R.string.scene_modes));
                sideMenuBackButton.setVisibility(View.VISIBLE);
            }

            @Override
            @SuppressLint("StaticFieldLeak")
            public void onSceneModePicked(final String sceneMode) {
                if (frontCameraSelected) {
                    CameraSettings.getInstance(MainActivity.this)
                            .setFrontCameraSceneMode(sceneMode);
                    CameraSettings.getInstance(MainActivity.this)
                            .setFrontCameraColorEffect(Camera.Parameters.EFFECT_NONE);
                } else {
                    CameraSettings.getInstance(MainActivity.this)
                            .setBackCameraSceneMode(sceneMode);
                    CameraSettings.getInstance(MainActivity.this)
                            .setBackCameraColorEffect(Camera.Parameters.EFFECT_NONE);
                }
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Applied to whichever camera is selected when the background step runs.
                        CameraUtils.setSceneMode(getActiveCamera(), sceneMode);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        hideProgress();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        showProgress();
                    }
                }.execute();
            }
        });

        sideMenuRecyclerView.setAdapter(sideMenuAdapter);
    }

    private void toggleSideMenu() {
        if (sideMenuOpen) {
            closeSideMenu();
        } else {
            openSideMenu();
        }
    }

    /**
     * Always reopens on the top-level settings list and hands the adapter the current camera,
     * since the selection may have changed since the last open.
     */
    private void openSideMenu() {
        if (!sideMenuOpen) {
            sideMenuTitle.setText(getString(R.string.settings));
            sideMenuBackButton.setVisibility(View.GONE);
            sideMenuAdapter.setCamera(getActiveCamera());
            ViewAnimator.slideX(sideMenuLayout, 0);
            colorEffectButton.setImageResource(R.drawable.ic_chevron_left_dark);
            sideMenuOpen = true;
        }
    }

    private void closeSideMenu() {
        if (sideMenuOpen) {
            // Slides by the measured width, which is known now that layout has run.
            ViewAnimator.slideX(sideMenuLayout, -sideMenuRecyclerView.getWidth());
            colorEffectButton.setImageResource(R.drawable.ic_chevron_right_dark);
            sideMenuOpen = false;
        }
    }

    private void showControls() {
        ViewAnimator.fadeIn(switchCameraButton);
        ViewAnimator.fadeIn(settingsButton);
        ViewAnimator.fadeIn(galleryButton);
        ViewAnimator.fadeIn(infoButton);
        ViewAnimator.fadeIn(timerButton);
        ViewAnimator.fadeIn(captureButton);
        ViewAnimator.fadeIn(videoButton);
        ViewAnimator.fadeIn(colorEffectButton);
    }

    /**
     * Also closes the side menu and sets the color effect button to GONE at once, without waiting
     * for its fade.
     */
    private void hideControls() {
        ViewAnimator.fadeOut(switchCameraButton);
        ViewAnimator.fadeOut(settingsButton);
        ViewAnimator.fadeOut(galleryButton);
        ViewAnimator.fadeOut(infoButton);
        ViewAnimator.fadeOut(timerButton);
        ViewAnimator.fadeOut(captureButton);
        ViewAnimator.fadeOut(videoButton);
        ViewAnimator.fadeOut(colorEffectButton);
        closeSideMenu();
        colorEffectButton.setVisibility(View.GONE);
    }

    private void showRecordButtons() {
        ViewAnimator.fadeIn(recordButton);
        ViewAnimator.fadeIn(exitVideoButton);
    }

    private void hideRecordButtons() {
        ViewAnimator.fadeOut(recordButton);
        ViewAnimator.fadeOut(exitVideoButton);
    }

    private void showStopButton() {
        ViewAnimator.fadeIn(stopButton);
    }

    private void hideStopButton() {
        ViewAnimator.fadeOut(stopButton);
    }

    /**
     * Closes the side menu first; the number of seconds chosen in the dialog starts the countdown.
     */
    private void openTimerDialog() {
        closeSideMenu();

        DialogUtils.showTimerDialog(this, new TimerDialog.TimerListener() {
            @Override
            public void onDurationSelected(int seconds) {
                startCountdown(seconds);
            }
        });
    }

    /**
     * Flips the selection before openCameraAsync, which reads the new value to decide which camera
     * to release and which to open. The side panels expand only for the front camera with the
     * brightness setting on.
     */
    private void switchCamera() {
        closeSideMenu();
        hideZoomControls();

        frontCameraSelected = !frontCameraSelected;

        if (frontCameraSelected) {
            switchCameraButton.setImageResource(R.drawable.ic_camera_front);
            if (CameraSettings.getInstance(this).isBrightness()) {
                lightController.expand();
            }
        } else {
            lightController.collapse();
            switchCameraButton.setImageResource(R.drawable.ic_camera_rear);
        }

        openCameraAsync();
    }

    /**
     * Shows a toast instead of opening the gallery when the app's photo folder is missing, cannot
     * be listed, or is empty.
     */
    private void openGallery() {
        File photosDir = FileUtils.getAppPhotoDir(this);
        if (!photosDir.exists() || photosDir.list() == null || photosDir.list().length == 0) {
            Toast.makeText(this, "no photos", Toast.LENGTH_SHORT).show();
            return;
        }

        Navigator.openGallery(this, saveToGallery);
    }

    /**
     * Uses request code 2; when the grant arrives, onRequestPermissionsResult enters video mode.
     */
    private void checkAudioPermissionAndRecord() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
        } else {
            enterVideoMode();
        }
    }

    /**
     * Only the photo buttons fade out; the record and exit buttons appear 300 ms later.
     */
    private void enterVideoMode() {
        videoMode = true;
        ViewAnimator.fadeOut(timerButton);
        ViewAnimator.fadeOut(captureButton);
        ViewAnimator.fadeOut(videoButton);
        closeSideMenu();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showRecordButtons();
            }
        }, 300);
    }

    /**
     * Calls while the dialog is already showing do nothing, so overlapping tasks share one dialog
     * and the first hideProgress closes it for all of them; errors from show are caught and
     * logged.
     */
    public void showProgress() {
        if (progressDialog == null) {
            createProgressDialog();
        }

        if (!progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                loadingIndicator.hide();
                progressDialog.dismiss();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    public void showErrorAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Frame changes take effect only while the front camera is selected.
     */
    @Override
    public void onFrameChanged(boolean frameOn) {
        if (frontCameraSelected) {
            setFrameVisible(frameOn);
        }
    }

    @Override
    public void onBrightnessChanged(float value) {
        ScreenBrightness.setScreenBrightness(this, value);
    }

    @Override
    public void onColorChanged(int color) {
        setFlashColor(color);
    }

    /**
     * The panels are laid out again; the size argument is not passed on.
     */
    @Override
    public void onFrameSizeChanged(int frameSize) {
        lightController.relayout(this);
    }

    /**
     * Resizes the preview container to the chosen preview size; in landscape the params are set
     * again unchanged.
     */
    @Override
    public void onPreviewSizeChanged(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Camera sizes are given in landscape, so width and height swap in portrait.
            params.width = height;
            params.height = width;
        }
        previewLayout.setLayoutParams(params);
    }

    @Override
    public void onFaceDetectionChanged(boolean faceDetection) {
        if (faceDetection) {
            startFaceDetection(getActiveCamera());
        } else {
            stopFaceDetection(getActiveCamera());
        }
    }

    // Maps the face rect from camera coordinates (-1000..1000) to the preview
    public void drawFaceRect(Rect rect) {
        // Example with a preview 1080 wide: rect.top -200 gives (800) * 0.54 = 432 and rect.bottom
        // 200 gives 1200 * 0.54 = 648, so the marker is 216 wide and sits at x = 1080 - 648 = 432.
        // Left and right are scaled the same way by the preview height.
        int previewWidth = previewLayout.getWidth();
        int previewHeight = previewLayout.getHeight();

        Rect r = new Rect();
        r.bottom = (int) ((rect.bottom + 1000) * ((float) previewWidth / 2000));
        r.left = (int) ((rect.left + 1000) * ((float) previewHeight / 2000));
        r.top = (int) ((rect.top + 1000) * ((float) previewWidth / 2000));
        r.right = (int) ((rect.right + 1000) * ((float) previewHeight / 2000));

        if (faceView == null) {
            addFaceView();
        }

        int width = r.bottom - r.top;
        int height = r.right - r.left;
        faceView.getLayoutParams().width = width;
        faceView.getLayoutParams().height = height;

        // For the front camera the Y position is measured back from the bottom edge; for the back
        // camera it comes from r.left directly.
        if (frontCameraSelected) {
            faceView.setX(previewWidth - r.bottom);
            faceView.setY(previewHeight - r.right);
        } else {
            faceView.setX(previewWidth - r.bottom);
            faceView.setY(r.left);
        }
    }

    /**
     * Starts with zero size; drawFaceRect sets the real size and position on every detection.
     */
    private void addFaceView() {
        faceView = new View(this);
        faceView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            faceView.setBackground(ContextCompat.getDrawable(this, R.drawable.face_detector));
        } else {
            faceView.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.face_detector));
        }

        previewLayout.addView(faceView);
    }

    public void removeFaceView() {
        if (faceView != null) {
            previewLayout.removeView(faceView);
            faceView = null;
        }
    }

    /**
     * Recorder errors end the recording first, which also brings back the photo controls, then
     * show the message.
     */
    @Override
    public void report(String message) {
        stopRecording();
        DialogUtils.showError(this, message);
    }

    /**
     * Volume keys act as a shutter on key down and are consumed on both down and up, so the system
     * volume does not change; the back key finishes the activity on key down.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    takePhoto();
                }

                return true;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    finish();
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Order matters: previewLayout must be found before bindControls attaches listeners to it, and
     * lightController must exist before applyFlashColor paints its panels. The camera is not
     * opened here; onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        adView = (AdView) findViewById(R.id.adsview);
        activity = this;
        adRequest = new AdRequest.Builder().build();
        setupAds();

        timerCounterText = (TextView) findViewById(R.id.timer_counter);
        timerCounterText.setAlpha(0);

        previewLayout = (FrameLayout) findViewById(R.id.camera_preview);
        flashScreen = findViewById(R.id.flash_screen);
        flashScreen.setVisibility(View.GONE);

        videoTimerText = (TextView) findViewById(R.id.video_timer);
        videoTimerText.setVisibility(View.GONE);

        autoFocusText = (TextView) findViewById(R.id.auto_focus);
        autoFocusText.setVisibility(View.GONE);

        screenWidth = DimenUtils.getScreenWidth(this);
        screenHeight = DimenUtils.getScreenHeight(this);

        bindControls();
        setupSideMenu();

        lightController = new SlidingPanels(this, (RelativeLayout) findViewById(R.id.layout));

        // The stored brightness is applied at start; the flash overlay later raises it to full and
        // hideFlashScreen restores it.
        ScreenBrightness.setScreenBrightness(this, CameraSettings.getInstance(this).getBrightnessValue());
        applyFlashColor();
        setupZoom();
    }

    /**
     * Both cameras are released and all four fields nulled, so the next onResume opens the
     * selected camera and builds a fresh preview.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(receiver);

        LocationHelper.getInstance().stopUpdates();

        previewReady = false;
        CameraUtils.releaseCamera(frontCamera, frontCameraPreview);
        CameraUtils.releaseCamera(backCamera, backCameraPreview);
        frontCamera = null;
        frontCameraPreview = null;
        backCamera = null;
        backCameraPreview = null;

        hideProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to LocationHelper first, whatever the request code.
        LocationHelper.getInstance().onPermissionResult(this, requestCode, permissions, grantResults);
        // For request 1 only the first camera or storage entry found decides: a grant checks both
        // permissions again, a denial finishes the activity.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults.length > i) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        checkPermissionsAndStart();
                    } else {
                        Toast.makeText(this, "camera permission needed", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    break;
                } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults.length > i) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        checkPermissionsAndStart();
                    } else {
                        Toast.makeText(this, "storage permission needed", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    break;
                }
            }
        } else if (requestCode == 2) {
            // An empty result counts as denied and shows an error dialog instead of entering video
            // mode.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enterVideoMode();
            } else {
                DialogUtils.showError(this, "audio recording permission is needed");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Location updates start only when either camera's location setting is on.
        if (CameraSettings.getInstance(this).isFrontCameraLocation() ||
                CameraSettings.getInstance(this).isBackCameraLocation()) {
            LocationHelper.getInstance().startUpdates(this);
        }

        closeSideMenu();

        // When permissions are missing, the camera opens later from onRequestPermissionsResult
        // instead.
        if (requestPermissions()) {
            openCameraAsync();
        }

        // Registered last here and unregistered first in onPause, so the receiver lives exactly
        // between resume and pause.
        registerReceiver(receiver, new IntentFilter("com.miband2.action.CAMERA"));
    }

    /**
     * Surface view bound to one camera; its surface callbacks connect that camera to the surface
     * and start the preview.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder surfaceHolder;
        private Camera camera;

        public CameraPreview(Context context, final Camera camera) {
            super(context);

            if (camera == null) {
                showErrorAndFinish("error creating camera preview");
            }

            long start = System.currentTimeMillis();
            this.camera = camera;
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
            // The push-buffers type is needed only on old platform versions; newer ones set it on
            // their own.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            Log.d("TIME***", "CameraPreview constructor: " + (System.currentTimeMillis() - start));
        }

        /**
         * Every size or format change restarts the preview through startPreview, which keeps
         * previewReady false until the restart succeeds.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.d("CAMERA ****", "surfaceChanged");
            long start = System.currentTimeMillis();

            startPreview(camera);

            Log.d("TIME***", "- startPreview: " + (System.currentTimeMillis() - start));
        }

        /**
         * Attaches the camera to the surface and applies the stored settings for the selected
         * camera; the preview itself starts in surfaceChanged, which follows creation.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            long start = System.currentTimeMillis();
            surfaceHolder = holder;

            Log.d("CAMERA ****", "surfaceCreated");

            try {
                long stepStart = System.currentTimeMillis();
                camera.setPreviewDisplay(surfaceHolder);
                Log.d("TIME***", "- setPreviewDisplay: " + (System.currentTimeMillis() - stepStart));
            } catch (IOException e) {
                Log.d("CAMERA ****", "Error setting camera preview: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                long stepStart = System.currentTimeMillis();
                CameraUtils.applySettings(MainActivity.this, camera, frontCameraSelected);
                Log.d("TIME***", "- initital settings: " + (System.currentTimeMillis() - stepStart));
            } catch (RuntimeException ex) {
                showErrorAndFinish("initial settings failed");
            }

            long stepStart = System.currentTimeMillis();
            Log.d("TIME***", "- resizeCameraPreviewFragment: " + (System.currentTimeMillis() - stepStart));

            Log.d("TIME***", "SURFACE CREATION: " + (System.currentTimeMillis() - start));

        }

        /**
         * Nothing is released here; cameras are released in onPause and releaseUnselectedCamera.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("CAMERA ****", "surfaceDestroyed");
        }
    }
}
