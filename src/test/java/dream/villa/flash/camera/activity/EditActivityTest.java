/*
 * Tests the photo editor end to end through Robolectric. Each test writes a source photo into the
 * app's photo folder, opens EditActivity on it, and drives buttons, dialog fragments, the seek bar
 * and raw touch events. It then checks the preview's bitmap and the newly saved file. The saved
 * photo is found by listing the folder before and after the save and taking the one added file.
 * Colours are compared per channel with a tolerance because every image passes through JPEG
 * compression, and pixels are sampled well inside known quadrants.
 */
package dream.villa.flash.camera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import dream.villa.flash.camera.util.BitmapHelper;
import dream.villa.flash.camera.util.FileUtils;
import dream.villa.flash.camera.view.CropView;

/** The photo editor: filters, saturation, rotate, flip and crop, saved as a new IMG_ photo. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /** The colours of a quadrant photo: top left, top right, bottom left, bottom right. */
    private static final int[] QUADRANTS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * Set by open; each test opens its own activity.
     */
    private EditActivity activity;
    /**
     * The editor's image view: its drawable is the edited bitmap, and its rotation and flips show
     * the pending transforms.
     */
    private ImageView preview;

    @Test
    public void rotateAndFlipAreSavedAsThePreviewShowsThem() throws Exception {
        TestSupport.grantCameraAndStorage();
        open(quadrantPhoto(64, 48));

        // Ten left turns and one right turn net to nine left quarter turns, which the preview
        // reports as -90 rather than -810, so the angle is kept reduced.
        click(R.id.rotate);
        View rotate = dialog("rotate");
        for (int i = 0; i < 10; i++) {
            rotate.findViewById(R.id.rotate_left).performClick();
        }
        rotate.findViewById(R.id.rotate_right).performClick();
        rotate.findViewById(R.id.done).performClick();
        // Vertical is pressed twice so it cancels, leaving a single flip, which the assertions
        // show as rotationX 180 with rotationY back at 0.
        click(R.id.flip);
        View flip = dialog("flip");
        flip.findViewById(R.id.horizontal).performClick();
        flip.findViewById(R.id.vertical).performClick();
        flip.findViewById(R.id.vertical).performClick();
        flip.findViewById(R.id.done).performClick();
        assertEquals(-90f, preview.getRotation(), 0);
        assertEquals(180f, preview.getRotationX(), 0);
        assertEquals(0f, preview.getRotationY(), 0);

        File saved = saveWith(R.id.save);

        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // The quarter turn swaps the sides: a 64 by 48 source saves as 48 by 64.
        assertEquals(48, bitmap.getWidth());
        assertEquals(64, bitmap.getHeight());
        // Each quadrant lies where the preview's own rotation and flips put it.
        for (int q = 0; q < 4; q++) {
            // v points from the centre toward quadrant q, e.g. q = 0 (red, top left) gives (-1,
            // -1).
            float[] v = {q % 2 == 0 ? -1 : 1, q < 2 ? -1 : 1};
            // mapVectors applies the view's rotation and flips without translation, so v now says
            // on which side that quadrant appears.
            preview.getMatrix().mapVectors(v);
            // Samples the centre of the matching quadrant of the 48 by 64 result: the centre (24,
            // 32) plus or minus a quarter of each side, so signs (-1, -1) read pixel (12, 16).
            assertColour(QUADRANTS[q], bitmap.getPixel(Math.round(24 + Math.signum(v[0]) * 12), Math.round(32 + Math.signum(v[1]) * 16)));
        }
        // Saving opens the picture screen on the new file's absolute path and closes the editor.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), next.getStringExtra("path"));
        assertEquals("SAVED", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void largePhotoIsFittedTo2048AndFilterThumbnailsTo100() throws Exception {
        TestSupport.grantCameraAndStorage();
        // Both fits keep the 2 : 1 ratio: the longer side 3000 becomes 2048 with height 1024, and
        // thumbnails are 100 wide and 50 high.
        open(TestSupport.savePhoto("IMG_large.jpg", 3000, 1500, Color.RED));

        ImageView thumb = filterItem(0).findViewById(R.id.image_view);
        assertEquals(100, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        assertEquals(50, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight());

        Bitmap bitmap = BitmapFactory.decodeFile(saveWith(R.id.save).getPath());
        assertEquals(2048, bitmap.getWidth());
        assertEquals(1024, bitmap.getHeight());
    }

    @Test
    public void saturationIsSaved() throws Exception {
        TestSupport.grantCameraAndStorage();
        open(TestSupport.savePhoto("IMG_red.jpg"));

        // Progress 0 removes all colour; (32, 24) is the centre of the 64 by 48 photo.
        setSaturationProgress(0);
        assertGray(shown().getPixel(32, 24));

        assertGray(BitmapFactory.decodeFile(saveWith(R.id.save).getPath()).getPixel(32, 24));
    }

    @Test
    public void pickedFilterIsSavedAfterPermissionAndResetsSaturation() throws Exception {
        // No permission is granted here, so saving has to go through the runtime request.
        open(TestSupport.savePhoto("IMG_red.jpg"));
        setSaturationProgress(0);

        // The fifth filter inverts the colours: red becomes cyan, at full saturation again.
        filterItem(4).performClick();
        // Choosing a filter puts the bar back at 10 after it was set to 0.
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.saturation_seekbar)).getProgress());
        assertColour(Color.CYAN, shown().getPixel(32, 24));

        // Saved through the exit question, after the storage permission is asked for and given.
        activity.onBackPressed();
        // Answering yes asks for WRITE_EXTERNAL_STORAGE instead of saving straight away.
        clickInQuestion(R.id.yes);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Listed after the request and before the grant, so the one new photo can only come from
        // the result callback.
        List<File> before = photos();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver permission results, so the test calls the callback itself
        // with request code 1 and a granted result.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertColour(Color.CYAN, BitmapFactory.decodeFile(newPhoto(before).getPath()).getPixel(32, 24));
    }

    @Test
    public void cropKeepsTheCentredSquare() throws Exception {
        TestSupport.grantCameraAndStorage();
        open(quadrantPhoto(640, 480));

        click(R.id.crop);
        CropView crop = dialog("crop").findViewById(R.id.crop_view);
        // The photo is fitted into the view; the square is half its shorter side, centred.
        assertEquals(304, crop.getWidth());
        assertEquals(228, crop.getHeight());
        dialog("crop").findViewById(R.id.done).performClick();
        // The crop is taken at the view's scale, so the kept square is 114 pixels, not a share of
        // the 640 by 480 source.
        assertEquals(114, shown().getWidth());
        assertEquals(114, shown().getHeight());

        Bitmap bitmap = BitmapFactory.decodeFile(saveWith(R.id.save).getPath());
        assertEquals(114, bitmap.getWidth());
        assertEquals(114, bitmap.getHeight());
        // Each sample sits 10 pixels in from a corner; the square is centred on the photo's
        // centre, so each corner lies in a different quadrant.
        assertColour(Color.RED, bitmap.getPixel(10, 10));
        assertColour(Color.GREEN, bitmap.getPixel(104, 10));
        assertColour(Color.BLUE, bitmap.getPixel(10, 104));
        assertColour(Color.YELLOW, bitmap.getPixel(104, 104));
    }

    @Test
    public void cropRectFollowsADragFromInsideAndIsClampedToThePhoto() throws Exception {
        open(quadrantPhoto(640, 480));
        click(R.id.crop);
        CropView crop = dialog("crop").findViewById(R.id.crop_view);

        // A drag that starts away from the rectangle leaves it.
        touch(crop, MotionEvent.ACTION_DOWN, 5, 5);
        touch(crop, MotionEvent.ACTION_MOVE, 100, 100);
        touch(crop, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(95f, crop.getRect().left, 0);
        // From its middle, it moves the rectangle partly out over the top left corner.
        touch(crop, MotionEvent.ACTION_DOWN, 152, 114);
        touch(crop, MotionEvent.ACTION_MOVE, 2, 14);
        touch(crop, MotionEvent.ACTION_UP, 2, 14);
        assertEquals(-55f, crop.getRect().left, 0);
        assertEquals(-43f, crop.getRect().top, 0);
        dialog("crop").findViewById(R.id.done).performClick();

        Bitmap cropped = shown();
        // Only the part over the photo is kept: right -55 + 114 = 59 and bottom -43 + 114 = 71, so
        // 59 by 71, whose bottom right pixel is still in the red quadrant.
        assertEquals(59, cropped.getWidth());
        assertEquals(71, cropped.getHeight());
        assertColour(Color.RED, cropped.getPixel(58, 70));
    }

    @Test
    public void cropRectDraggedPastTheRightAndBottomEdgesKeepsTheCornerPixel() throws Exception {
        open(quadrantPhoto(640, 480));
        click(R.id.crop);
        CropView crop = dialog("crop").findViewById(R.id.crop_view);
        // Moving the centre by (400, 400) puts the whole rectangle past the view's 304 by 228
        // area.
        touch(crop, MotionEvent.ACTION_DOWN, 152, 114);
        touch(crop, MotionEvent.ACTION_MOVE, 552, 514);
        touch(crop, MotionEvent.ACTION_UP, 552, 514);
        dialog("crop").findViewById(R.id.done).performClick();

        Bitmap cropped = shown();
        // One pixel is still kept, the photo's bottom right one, which is yellow.
        assertEquals(1, cropped.getWidth());
        assertEquals(1, cropped.getHeight());
        assertColour(Color.YELLOW, cropped.getPixel(0, 0));
    }

    @Test
    public void twoFingersResizeTheCropRect() throws Exception {
        open(quadrantPhoto(640, 480));
        click(R.id.crop);
        CropView crop = dialog("crop").findViewById(R.id.crop_view);

        // The first finger on the bottom right corner, the second on the top left one; they spread.
        touch(crop, MotionEvent.ACTION_DOWN, 209, 171);
        // ACTION_POINTER_DOWN with index 1 in the index bits announces the second pointer; both
        // pointers' positions are sent.
        touch(crop, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 209, 171, 95, 57);
        // The fingers end at (20, 10) and (300, 220), so the rectangle spans 280 by 210, which
        // fits inside the 304 by 228 view and is kept whole.
        touch(crop, MotionEvent.ACTION_MOVE, 300, 220, 20, 10);
        touch(crop, MotionEvent.ACTION_UP, 300, 220);
        dialog("crop").findViewById(R.id.done).performClick();

        assertEquals(280, shown().getWidth());
        assertEquals(210, shown().getHeight());
    }

    @Test
    public void exitWithoutSavingLeavesNoNewPhoto() throws Exception {
        TestSupport.grantCameraAndStorage();
        open(TestSupport.savePhoto("IMG_red.jpg"));
        List<File> before = photos();

        activity.onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        // The exit question uses the save_before_exit text; cancel closes without saving.
        assertEquals(activity.getString(R.string.save_before_exit), ((TextView) question.findViewById(R.id.question)).getText().toString());
        clickInQuestion(R.id.cancel);

        assertTrue(activity.isFinishing());
        // photos is sorted, so equal lists mean the folder is unchanged.
        assertEquals(before, photos());
        // Nothing is started, unlike a save, which opens the picture screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedStoragePermissionClosesWithoutSaving() throws Exception {
        open(TestSupport.savePhoto("IMG_red.jpg"));
        List<File> before = photos();

        // Without the permission the save button only asks for it; the denial then arrives through
        // the callback.
        click(R.id.save);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("storage permission needed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(before, photos());
    }

    @Test
    public void decodeGivesNullForDataThatIsNoImage() {
        // MainActivity reports such a picture as an error instead of saving it.
        assertNull(BitmapHelper.decodeByteArray("no image".getBytes()));
    }

    private void open(File photo) {
        // The editor takes the photo's absolute path in the path extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("path", photo.getAbsolutePath());
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        preview = activity.findViewById(R.id.image_view);
        // The photo loads off the main thread, so the test waits for the drawable.
        assertTrue("the photo loads", TestSupport.waitFor(() -> preview.getDrawable() != null));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Gives posted work, such as dialog fragment transactions, 100 ms of looper time to run.
        TestSupport.idleFor(100);
    }

    private View dialog(String tag) {
        // Dialogs are fragments found by tag (rotate, flip, crop); the lookup relies on click's
        // idling having let the fragment be shown.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " dialog shown", fragment);
        return fragment.getView();
    }

    private void clickInQuestion(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestSupport.idleFor(100);
    }

    private View filterItem(int position) {
        RecyclerView filters = activity.findViewById(R.id.recycler_view);
        // Scrolling first makes the RecyclerView bind the item; findViewHolderForAdapterPosition
        // gives null for an item that is not laid out.
        filters.scrollToPosition(position);
        TestSupport.idleFor(100);
        return filters.findViewHolderForAdapterPosition(position).itemView;
    }

    /** As a finger lifted from the seek bar reports it. */
    private void setSaturationProgress(int progress) {
        SeekBar seekBar = activity.findViewById(R.id.saturation_seekbar);
        // setProgress alone reports a change not made by the user; the release callback is then
        // called by hand, as a lifted finger would.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private Bitmap shown() {
        // Assumes the preview's drawable is a BitmapDrawable; the cast fails otherwise.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    /** Saves with the given button and gives the one new photo. */
    private File saveWith(int id) {
        List<File> before = photos();
        click(id);
        return newPhoto(before);
    }

    private static File newPhoto(List<File> before) {
        List<File> added = photos();
        added.removeAll(before);
        // Exactly one file must have been added, named IMG_ and anything then .jpg; the source
        // photo is already in before, so it never counts.
        assertEquals("one new photo", 1, added.size());
        assertTrue(added.get(0).getName().matches("IMG_.*\\.jpg"));
        return added.get(0);
    }

    private static List<File> photos() {
        File[] files = FileUtils.getAppPhotoDir(RuntimeEnvironment.getApplication()).listFiles();
        // listFiles gives null when the folder does not exist yet, which is taken as empty.
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        // Natural path order, so lists taken at different times compare equal when the same files
        // are there.
        list.sort(null);
        return list;
    }

    /** A JPEG in four colours, one a quadrant (QUADRANTS). */
    private static File quadrantPhoto(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int q = 0; q < 4; q++) {
            paint.setColor(QUADRANTS[q]);
            // Integer maths: q % 2 picks the column and q / 2 the row, e.g. q = 3 in a 640 by 480
            // photo gives left 320 and top 240, the yellow bottom right quadrant.
            int left = q % 2 * width / 2;
            int top = q / 2 * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        // Always the same name in the app's photo folder, so a second call overwrites the first
        // photo.
        File file = new File(FileUtils.getAppPhotoDir(RuntimeEnvironment.getApplication()), "IMG_quadrants.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Pointer i at (xy[2i], xy[2i+1]). */
    private static void touch(View view, int action, float... xy) {
        // Pointers get ids 0, 1 and so on in the order of the coordinate pairs; an odd trailing
        // value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are 0 and both
        // precisions 1; the event goes straight to the view, not through its window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void assertColour(int expected, int actual) {
        String message = String.format("expected #%06X, got #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF);
        // Red, green and blue must each be within 39 of the expected value, which absorbs JPEG
        // loss; alpha is not compared.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    private static void assertGray(int colour) {
        String message = String.format("expected gray, got #%06X", colour & 0xFFFFFF);
        // Gray here means green and blue each within 9 of red.
        assertTrue(message, Math.abs(Color.red(colour) - Color.green(colour)) < 10 && Math.abs(Color.red(colour) - Color.blue(colour)) < 10);
    }
}
