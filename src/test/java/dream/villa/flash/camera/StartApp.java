/*
 * Robolectric run that starts the app as a launcher tap would and saves an image of the first
 * screen. It finds the launch activity through the package manager, brings it to the visible state
 * with buildActivity().setup(), and lets the main looper run through about four seconds of real
 * and looper time. It then draws the decor view into a PNG. The ads service is started first and
 * stopped last.
 */
package dream.villa.flash.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.AdsServiceStandIn;

/**
 * The app's start, as the host does it: the ads service stand-in runs, the launcher activity named
 * by the manifest is created and shown, and what the screen shows is written to
 * target/start/screen.png. Run with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AdsServiceStandIn adsService = AdsServiceStandIn.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Returns null when the manifest declares no launcher activity, and getComponent()
            // then fails.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class is taken from the intent, so the run follows whichever activity the
            // manifest marks as the launcher.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the window is
            // attached and laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The ads list and its icons arrive over the network: let the replies reach the screen.
            for (int i = 0; i < 40; i++) {
                // Sleeping gives background threads real time to deliver their replies. idleFor
                // then runs what they posted to the main looper and advances its clock. 40 rounds
                // of 100 ms give about four seconds.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View screen = activity.getWindow().getDecorView();
            // The size comes from the configured screen; for example, 360dp at xhdpi density 2 is
            // 720 pixels wide.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File out = new File("target/start/screen.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("The start screen (" + launcher.getSimpleName() + ") is in " + out.getAbsolutePath());
        } finally {
            // Stopped in finally so that the service does not outlive the test when launching,
            // drawing or writing throws.
            adsService.stop();
        }
    }
}
