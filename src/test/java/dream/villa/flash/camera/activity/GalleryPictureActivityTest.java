/*
 * Tests the full-screen photo pager opened from the gallery, over three IMG_ photos of different
 * colours and modification times plus a VID_ file that must not be paged. The activity gets a bare
 * file name in its path extra. Each test checks the counter, date, arrow visibility and the page
 * shown, then what share, details, edit and delete act on. Dialogs are fragments, found by tag
 * once pending transactions have run, and started activities are read from the shadow activity.
 */
package dream.villa.flash.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import dream.villa.flash.camera.adapter.PagesAdapter;
import dream.villa.flash.camera.dialog.PictureShareDialog;
import dream.villa.flash.camera.util.FileUtils;

/** Paging through the IMG_ photos opened from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPictureActivityTest {

    /**
     * Red, green and blue photos, at pager positions 0, 1 and 2.
     */
    private File first;
    private File middle;
    private File last;
    private GalleryPictureActivity activity;

    @Before
    public void setUp() throws Exception {
        // Paged by name, newest name first: IMG_3, IMG_2, IMG_1; the video is left out.
        first = TestSupport.savePhoto("IMG_3.jpg", 64, 48, Color.RED);
        first.setLastModified(3000000L);
        middle = TestSupport.savePhoto("IMG_2.jpg", 64, 48, Color.GREEN);
        middle.setLastModified(2000000L);
        last = TestSupport.savePhoto("IMG_1.jpg", 64, 48, Color.BLUE);
        last.setLastModified(1000000L);
        // A three-byte VID_ file in the same folder, there to show that it is skipped.
        Files.write(new File(FileUtils.getAppPhotoDir(RuntimeEnvironment.getApplication()), "VID_4.mp4").toPath(),
                new byte[]{1, 2, 3});
    }

    private void open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPictureActivity.class);
        // A bare file name, as the gallery passes it, not a full path.
        intent.putExtra("path", name);
        activity = Robolectric.buildActivity(GalleryPictureActivity.class, intent).setup().get();
        // Lets the pager and its pages be set up.
        TestSupport.idleFor(100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idleFor(100);
    }

    private static String date(File file) {
        // The default locale's date format, which must match how the screen shows dates.
        return SimpleDateFormat.getInstance().format(new Date(file.lastModified()));
    }

    @Test
    public void pagesThroughThePhotosWithCounterAndArrows() {
        open("IMG_2.jpg");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The video is not counted.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: item 1 shows as 2 / 3.
        assertEquals("2 / 3", text(R.id.counter));
        assertEquals(date(middle), text(R.id.date));
        assertEquals(View.VISIBLE, visibility(R.id.left));
        assertEquals(View.VISIBLE, visibility(R.id.right));
        // The adapter's fragment for item 1 holds the image view; its photo loads asynchronously.
        final ImageView page = ((PagesAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.image_view);
        assertTrue("the page shows its photo", TestSupport.waitFor(() -> {
            Drawable shown = page.getDrawable();
            if (!(shown instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // A green centre pixel, within a tolerance for JPEG loss, shows that page 1 holds
            // IMG_2.
            return Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50;
        }));

        click(R.id.right);
        assertEquals("3 / 3", text(R.id.counter));
        assertEquals(date(last), text(R.id.date));
        // The right arrow is hidden on the last page, and the left one on the first.
        assertEquals(View.GONE, visibility(R.id.right));

        click(R.id.left);
        click(R.id.left);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1 / 3", text(R.id.counter));
        assertEquals(date(first), text(R.id.date));
        assertEquals(View.GONE, visibility(R.id.left));
        assertEquals(View.VISIBLE, visibility(R.id.right));
    }

    @Test
    public void shareAndDetailsAreForTheShownPhoto() {
        open("IMG_2.jpg");
        click(R.id.right);

        click(R.id.share);
        // Runs the fragment transaction at once, so the dialog can be found by tag.
        activity.getFragmentManager().executePendingTransactions();
        PictureShareDialog share = (PictureShareDialog) activity.getFragmentManager().findFragmentByTag("picture_share");
        // After one step right the shown photo is IMG_1, and the share dialog gets its absolute
        // path.
        assertEquals(last.getAbsolutePath(), share.getArguments().getString("path"));

        click(R.id.more);
        activity.getFragmentManager().executePendingTransactions();
        View details = activity.getFragmentManager().findFragmentByTag("picture_details").getView();
        // The details title is the file name alone.
        assertEquals("IMG_1.jpg", ((TextView) details.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void editOpensTheEditorOnTheShownPhoto() {
        open("IMG_2.jpg");
        click(R.id.edit);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        // The editor gets the absolute path, though this screen was given a bare name; the pager
        // screen then finishes.
        assertEquals(middle.getAbsolutePath(), started.getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheShownPhotoAfterAsking() {
        open("IMG_3.jpg");
        click(R.id.delete);
        // Cancel keeps both the file and the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(first.exists());
        assertFalse(activity.isFinishing());

        click(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(first.exists());
        // Only the shown photo is deleted, and then the screen closes.
        assertTrue(middle.exists() && last.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPhotosTheScreenCloses() {
        assertTrue(first.delete() && middle.delete() && last.delete());
        // The video's name is given, but with no IMG_ photos to page through, the screen closes.
        open("VID_4.mp4");
        assertEquals("no photos", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
