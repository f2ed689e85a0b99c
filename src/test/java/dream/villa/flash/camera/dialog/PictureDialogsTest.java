/*
 * Opens PictureActivity on a photo file, clicks its share or details button and reads the dialog
 * fragment that the click adds, found by its tag. openDialog keeps the built activity in a field,
 * so sharedUri and read can inspect what the share started and open the shared URI through that
 * activity's content resolver. The share tests check the chooser and the ACTION_SEND intent, then
 * compare the bytes behind the URI with the photo or decode the copy that carries the date and
 * place strip. The details tests check the texts for a photo on disk and for one deleted after the
 * screen opened.
 */
package dream.villa.flash.camera.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import dream.villa.flash.camera.activity.PictureActivity;
import dream.villa.flash.camera.activity.PictureActivityTest;

/** The share and details dialogs, opened from the picture screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class PictureDialogsTest {

    /**
     * Set by openDialog or by the test itself; sharedUri and read rely on it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Storage is prepared before each test writes its photo.
        TestSupport.storageAsOnADevice();
    }

    private View openDialog(File photo, int button, String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
        intent.putExtra("path", photo.getAbsolutePath());
        activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        activity.findViewById(button).performClick();
        // The click adds the dialog fragment through a transaction; executing the pending ones
        // makes it findable by tag at once.
        activity.getFragmentManager().executePendingTransactions();
        // If no fragment has this tag, getView throws here, so the tag must match the one the
        // button uses.
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The shared file's URI from the ACTION_SEND chooser the share started. */
    private Uri sharedUri() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The send intent must carry some flag; the test does not pin down which one.
        assertTrue(send.getFlags() != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority matches the app's package name.
        assertEquals("dream.villa.flash.camera", uri.getAuthority());
        return uri;
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // try-with-resources closes the stream before the caller compares the bytes.
            return in.readAllBytes();
        }
    }

    private static boolean isRed(int pixel) {
        // Thresholds are used instead of exact values because JPEG encoding shifts pixel colours
        // slightly; for example, 250, 10, 5 still counts as red.
        return Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50;
    }

    @Test
    public void sharesThePlainPhotoThroughTheFileProvider() throws Exception {
        File photo = TestSupport.savePhoto("IMG_1.jpg", 400, 300, Color.RED);
        View dialog = openDialog(photo, R.id.share, "picture_share");

        dialog.findViewById(R.id.share_button).performClick();

        // Without the details box the file itself is shared, so the bytes behind the URI equal the
        // photo's bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(sharedUri()));
    }

    @Test
    public void sharesACopyWithTheDateAndPlaceStrip() throws Exception {
        File photo = PictureActivityTest.photoWithPlace("IMG_1.jpg", 1500000000000L);
        byte[] plain = Files.readAllBytes(photo.toPath());
        View dialog = openDialog(photo, R.id.share, "picture_share");
        ImageView preview = dialog.findViewById(R.id.image_view);
        CheckBox details = dialog.findViewById(R.id.share_details_checkbox);
        // The preview's first bitmap is kept so the test can check that unchecking restores that
        // very object.
        Bitmap original = ((BitmapDrawable) preview.getDrawable()).getBitmap();

        details.setChecked(true);
        Bitmap marked = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertNotSame(original, marked);
        // Pixel (200, 290) is 10 px above the bottom of the 300-high photo, inside the strip, so
        // it is no longer red.
        assertFalse("the strip is drawn at the bottom", isRed(marked.getPixel(200, 290)));
        details.setChecked(false);
        // Unchecking puts back the same bitmap object rather than a fresh decode.
        assertSame(original, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // The box is checked again so that the share goes through the marked copy.
        details.setChecked(true);
        dialog.findViewById(R.id.share_button).performClick();

        Uri uri = sharedUri();
        // The marked image is shared from a temp file, not from the photo itself.
        assertTrue(uri.getPath().endsWith("/temp/temp.jpg"));
        byte[] copy = read(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap shared = BitmapFactory.decodeByteArray(copy, 0, copy.length, options);
        // outMimeType is filled in while decoding and shows that the copy is a JPEG.
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(400, shared.getWidth());
        assertEquals(300, shared.getHeight());
        // The top stays red while the bottom carries the strip, and the size is unchanged at 400 x
        // 300.
        assertTrue(isRed(shared.getPixel(200, 100)));
        assertFalse(isRed(shared.getPixel(200, 290)));
        assertArrayEquals("the photo itself is left as it was", plain, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void shareWithoutAPhotoClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
        intent.putExtra("path", "");
        activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        activity.findViewById(R.id.share).performClick();
        activity.getFragmentManager().executePendingTransactions();
        TestSupport.idleFor(100);
        // No share dialog is added, and the screen stays open instead of finishing.
        assertNull(activity.getFragmentManager().findFragmentByTag("picture_share"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void detailsShowNameDateSizeResolutionAndPlace() throws Exception {
        File photo = PictureActivityTest.photoWithPlace("IMG_20200102_030405.jpg", 0);
        // Padding after the image's end makes the file 1.5 MB and some bytes.
        try (FileOutputStream out = new FileOutputStream(photo, true)) {
            // 3 * 512 * 1024 = 1,572,864 bytes, exactly 1.5 x 1024 x 1024, so with the small image
            // ahead of it the size still reads 1.50 MB.
            out.write(new byte[3 * 512 * 1024]);
        }
        // The time is set after the append, because writing to the file updates its modification
        // time; the dialog's date must match this value in the default SimpleDateFormat instance.
        photo.setLastModified(1500000000000L);
        View dialog = openDialog(photo, R.id.more, "picture_details");

        assertEquals("IMG_20200102_030405.jpg", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(SimpleDateFormat.getInstance().format(new Date(1500000000000L)),
                ((TextView) dialog.findViewById(R.id.date)).getText().toString());
        assertEquals("1.50 MB", ((TextView) dialog.findViewById(R.id.size)).getText().toString());
        // The resolution reads width x height of the 400 x 300 photo.
        assertEquals("400x300", ((TextView) dialog.findViewById(R.id.resolution)).getText().toString());
        assertEquals("Place at 48.5, 2.25", ((TextView) dialog.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void detailsOfAPhotoGoneFromDiskKeepTheLabels() throws Exception {
        File photo = TestSupport.savePhoto("IMG_1.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
        intent.putExtra("path", photo.getAbsolutePath());
        activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        // The file is deleted after the screen opened, so the dialog reads a file that no longer
        // exists.
        assertTrue(photo.delete());

        activity.findViewById(R.id.more).performClick();
        activity.getFragmentManager().executePendingTransactions();
        View dialog = activity.getFragmentManager().findFragmentByTag("picture_details").getView();

        // The title falls back to the Details label and the size stays empty.
        assertEquals("Details", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("", ((TextView) dialog.findViewById(R.id.size)).getText().toString());
    }
}
