/*
 * Drives the Robolectric main looper until asynchronous work finishes, resets static state that a
 * real new process would clear, plays the surface callbacks that start a camera preview, grants
 * runtime permissions and writes small JPEGs into the app's photo folder. The storage and
 * singleton resets only affect objects built after them, so they come before an activity is
 * created. showPreview needs an activity whose preview frame is being filled, and returns only
 * once that activity's previewReady flag is set.
 */
package dream.villa.flash.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dream.villa.flash.camera.activity.MainActivity;
import dream.villa.flash.camera.location.LocationHelper;
import dream.villa.flash.camera.overlay.VideoRecorder;
import dream.villa.flash.camera.prefs.CameraSettings;
import dream.villa.flash.camera.util.FileUtils;

/** What the tests share: waiting as the host's clock and threads run, and photos in the app's folder. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper, with its clock moving on, until the condition holds (AsyncTasks, Volley
     * and the camera stand-in answer from other threads or later on the main thread). False when
     * it still does not hold after a few seconds of real time.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // Each round moves the looper clock 50 ms and sleeps 20 ms of real time, so after 250
        // rounds it gives up, having spent 12.5 s of looper time and at least 5 s of real time.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep lets background threads, which the looper clock does not drive,
                // make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports failure instead of
                // waiting on.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Moves the main looper's clock on by the given time, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * As on a device: the public Pictures folder lies in the external storage the FileProvider
     * serves, and the provider reads its roots afresh for each test's storage (a new process).
     */
    public static void storageAsOnADevice() throws Exception {
        // The parent of the public Pictures folder becomes external storage, so Pictures lies
        // inside it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // sCache is FileProvider's private static cache; if the field is renamed, getDeclaredField
        // throws and the test fails here.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** As a new process: the app's singletons, which outlive one test's application, start afresh. */
    public static void freshProcess() {
        // ReflectionHelpers throws if a listed class lacks a static field named exactly instance.
        for (Class<?> type : new Class<?>[]{CameraSettings.class, LocationHelper.class, VideoRecorder.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    /**
     * As the host does for the camera screen: the new preview's surface is created and sized, then
     * its camera previews. which is "front" or "back"; gives that camera.
     */
    public static Camera showPreview(MainActivity activity, String which) {
        FrameLayout frame = activity.findViewById(R.id.camera_preview);
        // Waits until the frame's first child is the very view held in the activity's field named
        // which plus CameraPreview, e.g. frontCameraPreview.
        assertTrue(waitFor(() -> frame.getChildCount() > 0
                && frame.getChildAt(0) == ReflectionHelpers.getField(activity, which + "CameraPreview")));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) frame.getChildAt(0)).getFakeSurfaceHolder();
        // A copy, since a callback may change the holder's callback list while the loop runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, frame.getWidth(), frame.getHeight());
        }
        // Fails the test if previewReady is not true within waitFor's time.
        assertTrue(waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "previewReady")));
        return ReflectionHelpers.getField(activity, which + "Camera");
    }

    public static void grantCameraAndStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application, so every activity sees both as held; tests that leave this
        // out go through the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A real JPEG of one colour, saved in the app's photo folder under the given name (IMG_… or other). */
    public static File savePhoto(String name, int width, int height, int color) throws IOException {
        File dir = FileUtils.getAppPhotoDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Overwrites any file of that name; quality 95 keeps colours only close to the given one,
        // hence the tolerances in the tests.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    public static File savePhoto(String name) throws IOException {
        return savePhoto(name, 64, 48, Color.RED);
    }
}
