/*
 * Checks the screen that shows a single photo, opened with the photo's absolute path in the "path"
 * extra. The screen must load the image, show its date and GPS place, and open the editor, the
 * delete question, the share and details dialogs, and the gallery. Photos are written by
 * TestSupport, and PictureActivityTest.photoWithPlace adds GPS EXIF and a fixed modification time
 * for other tests to reuse. The gallery button must hide when the screen is opened from the
 * gallery, which is flagged by a boolean extra.
 */
package dream.villa.flash.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import dream.villa.flash.camera.dialog.PictureDetailsDialog;
import dream.villa.flash.camera.dialog.PictureShareDialog;
import dream.villa.flash.camera.util.ExifUtils;

/** The picture screen after a photo is taken (or opened directly). */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    /** A photo as the camera saves it: a JPEG with the place's coordinates in its EXIF. */
    public static File photoWithPlace(String name, long lastModified) throws Exception {
        // A 400x300 solid red JPEG gives the display check a colour it can recognise at the centre
        // pixel.
        File photo = TestSupport.savePhoto(name, 400, 300, Color.RED);
        Location location = new Location("gps");
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        ExifUtils.writeGpsLocation(photo, location);
        // The date the screen shows comes from this modification time, so callers pass a known
        // instant to compare against.
        photo.setLastModified(lastModified);
        return photo;
    }

    private static PictureActivity open(File photo, boolean fromGallery) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
        intent.putExtra("path", photo.getAbsolutePath());
        if (fromGallery) {
            // The gallery flag is a boolean extra stored under the key "true". Only its presence,
            // set to true, hides the gallery button.
            intent.putExtra("true", true);
        }
        return Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePhotoItsDateAndPlace() throws Exception {
        File photo = photoWithPlace("IMG_1.jpg", 1500000000000L);
        final PictureActivity activity = open(photo, false);
        final ImageView image = activity.findViewById(R.id.image);

        // Glide decodes off the main thread, so the test polls until a drawable is set rather than
        // checking right after setup.
        assertTrue("Glide shows the photo", TestSupport.waitFor(() -> image.getDrawable() != null));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // JPEG compression shifts colours slightly, so red is accepted above 240 and green and
        // blue below 20 instead of an exact match.
        assertTrue("the photo's red", Color.red(pixel) > 240 && Color.green(pixel) < 20 && Color.blue(pixel) < 20);
        // The expected text uses the default-locale SimpleDateFormat instance on the same instant,
        // so the test holds in any locale or zone.
        assertEquals(SimpleDateFormat.getInstance().format(new Date(1500000000000L)),
                ((TextView) activity.findViewById(R.id.date)).getText().toString());
        assertEquals("Place at 48.5, 2.25", ((TextView) activity.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void editOpensTheEditorOnThePhotoAndCloses() throws Exception {
        File photo = TestSupport.savePhoto("IMG_1.jpg");
        PictureActivity activity = open(photo, false);

        activity.findViewById(R.id.edit).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), started.getStringExtra("path"));
        // Opening the editor also finishes this screen, so back from the editor does not return
        // here.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileAndCloses() throws Exception {
        File photo = TestSupport.savePhoto("IMG_1.jpg");
        PictureActivity activity = open(photo, false);

        activity.findViewById(R.id.delete).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_file_msg),
                ((TextView) question.findViewById(R.id.question)).getText().toString());
        // Idling for 0 ms lets the pending layout pass run, without which getLineCount has no
        // layout to measure.
        TestSupport.idleFor(0);
        assertEquals("Cancel on one line", 1, ((TextView) question.findViewById(R.id.cancel)).getLineCount());
        question.findViewById(R.id.cancel).performClick();
        // Cancel must leave both the file and the screen in place, so the second delete press
        // below opens a fresh question.
        assertTrue("cancel keeps the photo", photo.exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(photo.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAndDetailsOpenTheirDialogs() throws Exception {
        File photo = TestSupport.savePhoto("IMG_1.jpg");
        PictureActivity activity = open(photo, false);

        activity.findViewById(R.id.share).performClick();
        // DialogFragment.show only commits a transaction, so the pending transactions are run
        // before looking the dialog up by tag.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("picture_share") instanceof PictureShareDialog);

        activity.findViewById(R.id.more).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("picture_details") instanceof PictureDetailsDialog);
    }

    @Test
    public void galleryButtonOpensTheGalleryUnlessComingFromIt() throws Exception {
        File photo = TestSupport.savePhoto("IMG_1.jpg");
        PictureActivity activity = open(photo, false);
        activity.findViewById(R.id.gallery).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        // Like edit, going to the gallery finishes this screen.
        assertTrue(activity.isFinishing());

        PictureActivity fromGallery = open(photo, true);
        assertEquals(View.GONE, fromGallery.findViewById(R.id.gallery).getVisibility());
    }
}
