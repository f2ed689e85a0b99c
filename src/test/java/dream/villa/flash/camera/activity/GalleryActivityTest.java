/*
 * Tests the gallery grid against three files written with fixed modification times: two IMG_
 * photos and a three-byte VID_ file. Each test opens the activity with Robolectric, then taps and
 * long-presses grid cells. It checks the title, the share and delete buttons, the intents started,
 * the files on disk and the adapter's count. Long presses are real touch sequences timed with the
 * looper clock, so selection starts the way it does from a finger.
 */
package dream.villa.flash.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import dream.villa.flash.camera.util.FileUtils;

/** The gallery grid of photos and videos. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Newest to oldest by modification time: 3000000, 2000000 and 1000000 ms.
     */
    private File newest;
    private File video;
    private File oldest;
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<GalleryActivity> controller;
    private GalleryActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // Puts the photo folder inside the storage the FileProvider serves, which sharing needs.
        TestSupport.storageAsOnADevice();
        // Name order is the reverse of date order, so the grid's order shows which one it follows.
        newest = TestSupport.savePhoto("IMG_1.jpg");
        newest.setLastModified(3000000L);
        video = new File(FileUtils.getAppPhotoDir(RuntimeEnvironment.getApplication()), "VID_2.mp4");
        // Only three bytes; the tests check listing, the video icon and intents, never playback.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        video.setLastModified(2000000L);
        oldest = TestSupport.savePhoto("IMG_3.jpg");
        oldest.setLastModified(1000000L);
    }

    private void open() {
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.recycler_view);
        // Lets the grid load after setup has created, started and resumed the activity.
        TestSupport.idleFor(100);
    }

    private View cell(int position) {
        // Gives null for a position that is not laid out, and the test then fails with a
        // NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        cell(position).performClick();
        TestSupport.idleFor(100);
    }

    /** A finger held on the cell past the long-press time, then lifted. */
    private void longPress(int position) {
        View cell = cell(position);
        long now = SystemClock.uptimeMillis();
        // Down at (10, 10) in the cell's own coordinates; the up event reuses the same down time.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling past the long-press timeout lets the view's posted long-press check fire while
        // the finger is still down.
        TestSupport.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        // The up comes after the long press has been handled, so it does not also count as a tap.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.idleFor(100);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private boolean actionsShown() {
        // Both share and delete must be visible; either one hidden counts as not shown.
        return activity.findViewById(R.id.share).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.delete).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsPhotosAndVideosNewestFirstAndTapOpensThem() {
        open();
        // The video counts as a grid item alongside the photos.
        assertEquals(3, grid.getAdapter().getItemCount());
        final ImageView thumb = cell(0).findViewById(R.id.image_view);
        assertTrue("the photo's thumbnail loads", TestSupport.waitFor(() -> thumb.getDrawable() != null));
        assertEquals(View.GONE, cell(0).findViewById(R.id.video_icon).getVisibility());
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.video_icon).getVisibility());

        tap(0);
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryPictureActivity.class.getName(), picture.getComponent().getClassName());
        // A photo is opened by its bare file name, while the video below is opened by absolute
        // path.
        assertEquals("IMG_1.jpg", picture.getStringExtra("path"));

        tap(1);
        Intent movie = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryVideoActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), movie.getStringExtra("path"));
    }

    @Test
    public void longPressSelectsTapsToggleAndBackLeavesSelectionFirst() {
        open();
        longPress(0);
        // The title is the selected label, a space and the count.
        assertEquals(activity.getString(R.string.selected_lbl) + " 1", title());
        assertTrue(actionsShown());
        assertTrue(((CheckBox) cell(0).findViewById(R.id.checkBox)).isChecked());

        tap(2);
        assertEquals(activity.getString(R.string.selected_lbl) + " 2", title());
        // getNextStartedActivity consumes each intent it returns, so null means the tap started
        // nothing.
        assertNull("a tap in selection mode opens nothing", shadowOf(activity).getNextStartedActivity());
        tap(2);
        tap(0);
        // With every cell unchecked the title becomes select_pictures and the actions are hidden.
        assertEquals(activity.getString(R.string.select_pictures), title());
        assertFalse(actionsShown());

        // The first back leaves selection mode and keeps the screen open; only the second one
        // finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.title_gallery), title());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesTheSelection() {
        open();
        longPress(0);
        tap(1);
        activity.findViewById(R.id.share).performClick();

        // The share goes through a chooser that wraps an ACTION_SEND_MULTIPLE intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Content URIs under the provider authority dream.villa.flash.camera, listing IMG_1 then
        // VID_2.
        assertEquals("dream.villa.flash.camera", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith("/IMG_1.jpg"));
        assertTrue(uris.get(1).getPath().endsWith("/VID_2.mp4"));
    }

    @Test
    public void deletesTheSelectionAfterAsking() {
        open();
        longPress(0);
        tap(2);
        activity.findViewById(R.id.delete).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        // The question counts the selected files.
        assertEquals("Delete 2 files?", ((TextView) question.findViewById(R.id.question)).getText().toString());
        question.findViewById(R.id.yes).performClick();
        TestSupport.idleFor(100);

        assertFalse(newest.exists());
        assertFalse(oldest.exists());
        // Only the selected cells 0 and 2 are deleted; the video at 1 stays.
        assertTrue(video.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        // After deleting, the screen leaves selection mode and stays open, since a file remains.
        assertEquals(activity.getString(R.string.title_gallery), title());
        assertFalse(actionsShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void filesWithTheSameTimeAreAllListed() {
        // Gives the oldest photo the video's time, so two files share 2000000 ms.
        oldest.setLastModified(2000000L);
        open();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void comingBackShowsFilesDeletedElsewhere() {
        open();
        // Deleted while paused; resuming reloads the list from the folder.
        controller.pause();
        assertTrue(video.delete());
        controller.resume();
        TestSupport.idleFor(100);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void withNoPhotosTheGalleryCloses() {
        // Leaves only IMG_1.jpg, so the grid has a single cell.
        assertTrue(video.delete() && oldest.delete());
        open();
        longPress(0);
        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Deleting the last file closes the screen with a no photos toast.
        assertEquals("no photos", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A second activity on the now empty folder closes at once with a different toast.
        open();
        assertEquals("pictures are not found", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
