/*
 * Runs the camera screen end to end in Robolectric: permission requests, opening and previewing
 * the camera, taking photos by button, key, broadcast and timer, switching cameras, tap focus and
 * zoom, face boxes, and video recording. The host never creates surfaces, so showPreview plays the
 * surface callbacks by hand and then reads the preview's private camera field to get its
 * ShadowCameraStandIn. Work runs on background threads that post back to the main looper, so tests
 * poll with TestSupport.waitFor and drain the looper with settle. Each test starts from
 * TestSupport.freshProcess and keeps the activity, its controller and the preview container in
 * fields for the helpers.
 */
package dream.villa.flash.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import dream.villa.flash.camera.prefs.CameraSettings;
import dream.villa.flash.camera.util.FileUtils;
import standin.ShadowCameraStandIn;

/**
 * The camera screen as the host runs it: permissions, the preview (the host's surface callbacks
 * are played by the test), photos, the camera switch, timer, focus, zoom, faces and video.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The exact order that the first permission request must use, and the grant results passed
     * back follow it index by index.
     */
    private static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The camera_preview container. The CameraPreview surface is child 0, and a face box, when one
     * exists, is child 1.
     */
    private FrameLayout previewLayout;

    @Before
    public void freshProcess() {
        // Runs before every test so that settings, permissions and shadows left by an earlier test
        // cannot leak in.
        TestSupport.freshProcess();
    }

    @Test
    public void deniedCameraPermissionToastsAndFinishes() {
        start();
        // No permission is granted yet, so the activity must ask for camera and storage together
        // under request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(CAMERA_AND_STORAGE), Arrays.asList(request.requestedPermissions));

        activity.onRequestPermissionsResult(1, CAMERA_AND_STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("camera permission needed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Half a second of idle time lets any late camera opening surface. The container must
        // still be empty because the denial stopped it.
        TestSupport.idleFor(500);
        assertEquals(0, previewLayout.getChildCount());
    }

    @Test
    public void deniedStoragePermissionToastsAndFinishes() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        start();
        // With the camera already granted, only storage is requested, as a single-entry array.
        String[] storage = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(storage));

        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("storage permission needed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionOpensFrontCameraPreview() {
        start();
        assertEquals(0, previewLayout.getChildCount());

        // The shadow permissions must be granted before the result arrives, because the activity
        // checks them again when it opens the camera.
        TestSupport.grantCameraAndStorage();
        activity.onRequestPermissionsResult(1, CAMERA_AND_STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowCameraStandIn camera = showPreview(null);

        assertTrue(previewLayout.getChildAt(0) instanceof MainActivity.CameraPreview);
        // The front camera is the one opened when no camera switch has happened.
        assertEquals(ShadowCameraStandIn.FRONT_CAMERA_ID, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.isPreviewing());
        assertNotNull(camera.getPreviewDisplay());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void photoWithScreenFlashIsSavedUprightWithGpsAndShown() throws Exception {
        // Screen flash and front-camera location are both turned on so that the capture must light
        // the flash view and write GPS into the photo.
        CameraSettings.getInstance(app).setFlash(true);
        CameraSettings.getInstance(app).setFrontCameraLocation(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startReady();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        // Setting elapsed realtime as well as wall time keeps the fix from looking stale to code
        // that checks its age. Idling 100 ms delivers the fix to the activity's listener.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.idleFor(100);

        View flashScreen = activity.findViewById(R.id.flash_screen);
        activity.findViewById(R.id.button_capture).performClick();
        assertEquals(View.VISIBLE, flashScreen.getVisibility());
        // During the shot the window brightness is forced to its maximum, 1f, next to the white
        // flash view.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        File photo = awaitPicture();
        assertEquals(View.GONE, flashScreen.getVisibility());
        // The front frame is 1280x720 in landscape, so the saved upright photo must decode as 720
        // wide and 1280 tall.
        assertUpright(photo, 1280, 720);
        ExifInterface exif = exif(photo);
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // EXIF stores coordinates as rationals, so they are compared within 1e-5 rather than
        // exactly.
        assertEquals(52.52, latLong[0], 1e-5);
        assertEquals(13.405, latLong[1], 1e-5);
    }

    @Test
    public void volumeKeyAndCameraBroadcastTakePhotos() throws Exception {
        // With screen flash off, the volume key must shoot without showing the flash view.
        CameraSettings.getInstance(app).setFlash(false);
        startReady();

        // dispatchKeyEvent returning true means the activity consumed volume-down rather than
        // letting it change the volume.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(View.GONE, activity.findViewById(R.id.flash_screen).getVisibility());
        File first = awaitPicture();
        // Location was never enabled in this test, so no GPS tag may be written.
        assertNull(exif(first).getAttribute(ExifInterface.TAG_GPS_LATITUDE));

        // Back from the picture screen: the camera is opened again
        View old = previewLayout.getChildAt(0);
        // Pausing releases the camera and resuming builds a new preview view. Passing the old view
        // makes showPreview wait for its replacement.
        controller.pause().resume();
        showPreview(old);
        // The activity must react to this broadcast action with a capture, just as it does to the
        // button.
        app.sendBroadcast(new Intent("com.miband2.action.CAMERA"));
        assertNotNull(awaitPicture());
    }

    @Test
    public void captureBeforeThePreviewRunsToasts() {
        TestSupport.grantCameraAndStorage();
        start();
        // A preview view is added, but no surface callback is played, so the camera never starts
        // previewing.
        assertTrue(TestSupport.waitFor(() -> previewLayout.getChildCount() > 0));

        activity.findViewById(R.id.button_capture).performClick();

        assertEquals("error taking picture - camera not ready", ShadowToast.getTextOfLatestToast());
        // Settling lets any stray capture task finish. None may start the picture screen.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void switchOpensBackCameraWhosePhotoIsUprightWithoutScreenFlash() throws Exception {
        CameraSettings.getInstance(app).setFlash(true);
        ShadowCameraStandIn front = startReady();
        ImageView switchButton = activity.findViewById(R.id.camera);

        // Clicking the switch must release the front camera and open the back one in a new preview
        // view, which showPreview waits for.
        switchButton.performClick();
        ShadowCameraStandIn back = showPreview(previewLayout.getChildAt(0));

        assertTrue(front.isReleased());
        assertEquals(ShadowCameraStandIn.BACK_CAMERA_ID, ShadowCamera.getLastOpenedCameraId());
        assertTrue(back.isPreviewing());
        assertEquals(activity.getDrawable(R.drawable.ic_camera_rear).getConstantState(), switchButton.getDrawable().getConstantState());
        activity.findViewById(R.id.button_capture).performClick();
        // The screen flash stays hidden for the back camera even though the flash setting is on.
        assertEquals(View.GONE, activity.findViewById(R.id.flash_screen).getVisibility());
        assertUpright(awaitPicture(), 1280, 720);
    }

    @Test
    public void timerCountsDownThenTakesPhoto() {
        CameraSettings.getInstance(app).setFlash(false);
        startReady();

        activity.findViewById(R.id.timer).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("timer");
        ((Spinner) dialog.getView().findViewById(R.id.spinner)).setSelection(0);
        TestSupport.idleFor(10);
        dialog.getView().findViewById(R.id.start_button).performClick();
        TextView counter = activity.findViewById(R.id.timer_counter);
        assertEquals("5", counter.getText().toString());

        // After 3800 ms the countdown has ticked but not finished, so the counter is below 5.
        TestSupport.idleFor(1300 + 2500);
        assertTrue(Integer.parseInt(counter.getText().toString()) < 5);
        // The capture button waits for the countdown too
        activity.findViewById(R.id.button_capture).performClick();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A further 2000 ms takes the total to 5800 ms, past the 5-second countdown, so exactly
        // one photo is taken and the counter ends at "0".
        TestSupport.idleFor(2000);
        assertNotNull(awaitPicture());
        assertEquals("0", counter.getText().toString());
    }

    @Test
    public void tapFocusesAndShowsZoomBarThatSetsZoom() {
        ShadowCameraStandIn shadow = startReady();
        Camera camera = activeCamera();

        // A single ACTION_DOWN at the centre must be enough to trigger focusing.
        tapPreview();

        assertTrue(shadow.hasRequestedAutoFocus());
        // The tap must set exactly one focus area around the touched point.
        assertEquals(1, camera.getParameters().getFocusAreas().size());
        TestSupport.idleFor(100);
        assertEquals("Auto focus is ON", ((TextView) activity.findViewById(R.id.auto_focus)).getText().toString());
        SeekBar zoomBar = activity.findViewById(R.id.zoom_seekbar);
        assertEquals(View.VISIBLE, zoomBar.getVisibility());
        // The zoom bar's maximum mirrors the camera's maximum zoom, 4 here, so progress 3 maps
        // straight to zoom 3 and to the "Zoom: 3" label.
        assertEquals(4, zoomBar.getMax());
        zoomBar.setProgress(3);
        assertEquals(3, camera.getParameters().getZoom());
        assertEquals("Zoom: 3", ((TextView) activity.findViewById(R.id.zoom_level)).getText().toString());
    }

    @Test
    public void tapWithFixedFocusAndNoZoomOnlySaysFocusIsOff() {
        // Fixed focus, saved before start, is what makes the tap skip autofocus and focus areas.
        CameraSettings.getInstance(app).setFrontCameraFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        ShadowCameraStandIn shadow = startReady();
        Camera camera = activeCamera();
        Camera.Parameters parameters = camera.getParameters();
        // Marking zoom unsupported through the raw parameter string must keep the zoom bar hidden
        // after the tap.
        parameters.set("zoom-supported", "false");
        camera.setParameters(parameters);

        tapPreview();

        assertFalse(shadow.hasRequestedAutoFocus());
        assertNull(camera.getParameters().getFocusAreas());
        TestSupport.idleFor(100);
        assertEquals("Auto focus is OFF", ((TextView) activity.findViewById(R.id.auto_focus)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.zoom_seekbar).getVisibility());
    }

    @Test
    public void detectedFaceGetsARectUntilDetectionIsTurnedOff() {
        CameraSettings.getInstance(app).setFrontCameraFaceDetection(true);
        ShadowCameraStandIn camera = startReady();

        // Face detection posts a face box view as the container's second child. The poll waits for
        // it to appear.
        assertTrue(TestSupport.waitFor(() -> previewLayout.getChildCount() == 2));
        View face = previewLayout.getChildAt(1);
        assertEquals(activity.getDrawable(R.drawable.face_detector).getConstantState(), face.getBackground().getConstantState());
        // The preview is turned 90 degrees: the camera's y extent runs across the screen, x down it
        Rect oval = ShadowCameraStandIn.FACE_RECT;
        // Camera face coordinates span 2000 units, from -1000 to 1000. Because of the 90-degree
        // turn, the box width is the face's height scaled by layoutWidth/2000. For example, a face
        // 400 units tall on a 1080 px wide layout gives 216 px. A tolerance of 1 px absorbs
        // rounding.
        assertEquals(oval.height() * previewLayout.getWidth() / 2000f, face.getLayoutParams().width, 1);
        assertEquals(oval.width() * previewLayout.getHeight() / 2000f, face.getLayoutParams().height, 1);

        // Turning detection off must stop it on the camera and remove the face box, leaving only
        // the preview view.
        activity.onFaceDetectionChanged(false);
        TestSupport.idleFor(100);
        assertFalse(camera.isFaceDetectionRunning());
        assertEquals(1, previewLayout.getChildCount());
    }

    @Test
    public void videoModeRecordsAndHandsTheVideoToTheVideoScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so it is restored in finally. Otherwise it would leak
        // into every later test in the same process.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            recordAndStop();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void recordAndStop() throws InterruptedException {
        ShadowCameraStandIn camera = startReady();

        activity.findViewById(R.id.video).performClick();
        // Switching to video mode is animated or posted, so 700 ms of idle time passes before the
        // record button is expected.
        TestSupport.idleFor(700);
        View record = activity.findViewById(R.id.record);
        assertEquals(View.VISIBLE, record.getVisibility());
        record.performClick();
        TestSupport.idleFor(700);
        // Recording with MediaRecorder needs the camera unlocked, so an unlocked camera shows that
        // recording really began.
        assertFalse(camera.isLocked());
        View stop = activity.findViewById(R.id.stop);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // The timer reads the wall clock: one second in, it ticks
        Thread.sleep(1000);
        TestSupport.idleFor(400);
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.video_timer)).getText().toString());
        stop.performClick();

        // Stopping must hand the file to VideoActivity through the "path" extra, in the same app
        // directory as photos.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        File file = new File(video.getStringExtra("path"));
        assertEquals(FileUtils.getAppPhotoDir(app), file.getParentFile());
        // The name encodes date and time as VID_ followed by 8 digits, an underscore, 6 digits and
        // .mp4.
        assertTrue(file.getName(), file.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void deniedAudioPermissionShowsErrorAndStaysInPhotoMode() {
        startReady();

        activity.findViewById(R.id.video).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Audio permission is requested separately, with request code 2, only when video mode is
        // chosen.
        assertEquals(2, request.requestCode);
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The error DialogFragment is added by a fragment transaction, which must run before
        // findFragmentByTag can see it.
        activity.getFragmentManager().executePendingTransactions();

        DialogFragment error = (DialogFragment) activity.getFragmentManager().findFragmentByTag("error");
        TextView message = error.getView().findViewById(R.id.error_message);
        assertEquals("audio recording permission is needed", message.getText().toString());
        TestSupport.idleFor(700);
        // After layout, the text's laid-out height must fit inside the view's content height, so
        // the message is not cut off.
        assertTrue("the whole message shows", message.getLayout().getHeight() <= message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
        // Denial keeps the screen in photo mode, so the record button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.record).getVisibility());
    }

    private void start() {
        // Robolectric's setup() takes the activity through create, start, resume and visible,
        // which is where it requests permissions or builds the preview.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        previewLayout = activity.findViewById(R.id.camera_preview);
    }

    private ShadowCameraStandIn startReady() {
        // Grants come before start so that the activity goes straight to building the preview
        // instead of asking.
        TestSupport.grantCameraAndStorage();
        start();
        return showPreview(null);
    }

    // Plays the host's part: the new preview's surface is created and sized, then the preview runs
    private ShadowCameraStandIn showPreview(final View old) {
        // A different child 0 from old is required, so after a switch or resume the callbacks
        // reach the new surface and not the stale one.
        assertTrue(TestSupport.waitFor(() -> previewLayout.getChildCount() > 0 && previewLayout.getChildAt(0) != old));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) previewLayout.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Every registered callback gets surfaceCreated, not just the preview's, matching how
            // a real holder notifies all listeners.
            callback.surfaceCreated(holder);
        }
        // Format 0 with the container's own size stands for the surface taking the full preview
        // area.
        holder.emitSurfaceChanged(0, previewLayout.getWidth(), previewLayout.getHeight());
        // The camera is read from the preview view rather than from ShadowCamera, so it is the
        // instance that this preview really opened.
        final ShadowCameraStandIn camera = Shadow.extract(cameraField(previewLayout.getChildAt(0)));
        assertTrue(TestSupport.waitFor(camera::isPreviewing));
        // The preview task reports back on the main thread
        settle();
        return camera;
    }

    // Lets the background tasks finish and their results run on the main thread, the clock kept still
    private static void settle() {
        // Five rounds of a 60 ms real sleep followed by a main-looper idle, about 300 ms in all,
        // give background threads time to post. Each idle runs what they posted without moving the
        // Robolectric clock.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError so that the helper needs no throws clause
                // and the test fails loudly.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Camera cameraField(View preview) {
        try {
            // The field is read by name, so renaming CameraPreview's camera field makes every
            // preview test fail here with an AssertionError.
            Field field = MainActivity.CameraPreview.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(preview);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Camera activeCamera() {
        return cameraField(previewLayout.getChildAt(0));
    }

    private void tapPreview() {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, never an up, so the activity must act on the touch-down
        // alone. The last argument of 0 is the meta state.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, previewLayout.getWidth() / 2f, previewLayout.getHeight() / 2f, 0);
        previewLayout.dispatchTouchEvent(down);
    }

    // Waits for the picture screen and returns the photo it was handed
    private File awaitPicture() {
        // peek waits without consuming, then get consumes the intent, so the next awaitPicture
        // sees only a later start.
        assertTrue(TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
        File file = new File(picture.getStringExtra("path"));
        assertEquals(FileUtils.getAppPhotoDir(app), file.getParentFile());
        // The photo name must be IMG_, 8 digits, an underscore, 6 digits and .jpg. The assertion
        // message shows the actual name on failure.
        assertTrue(file.getName(), file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        return file;
    }

    private static ExifInterface exif(File photo) throws Exception {
        // The whole file is read into memory so that ExifInterface parses a stream and holds no
        // open file.
        return new ExifInterface(new ByteArrayInputStream(Files.readAllBytes(photo.toPath())));
    }

    // The camera's landscape frame is saved turned to portrait, and alone
    private static void assertUpright(File photo, int frameWidth, int frameHeight) throws Exception {
        byte[] data = Files.readAllBytes(photo.toPath());
        int images = 0;
        // Each FF D8 byte pair is a JPEG start-of-image marker. Exactly one means the file holds a
        // single image, with no second encoded JPEG such as an embedded thumbnail.
        for (int i = 0; i + 1 < data.length; i++) {
            if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD8) {
                images++;
            }
        }
        assertEquals("the file holds one JPEG", 1, images);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Width and height are swapped against the frame's: a 1280x720 frame must decode as 720 by
        // 1280.
        assertEquals(frameHeight, bitmap.getWidth());
        assertEquals(frameWidth, bitmap.getHeight());
    }
}
