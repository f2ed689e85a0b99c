/*
 * Opens MainActivity's side menu with a touch on its button and walks the menu's RecyclerView. The
 * list first shows two categories, each with the open camera's current value as its subtitle, and
 * after a tap it shows that category's options. The fields activity and list are shared by the
 * helpers: start() or a direct build sets activity, openMenu() sets list, and every lookup after
 * that goes through row(), which scrolls before reading a holder. freshProcess runs before each
 * test so that picks stored by one test do not leak into the next.
 */
package dream.villa.flash.camera.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import dream.villa.flash.camera.activity.MainActivity;
import dream.villa.flash.camera.prefs.CameraSettings;

/**
 * MainActivity's side menu (R.id.color_effect_button): the colour effects and scene modes the open
 * camera supports, a pick applied to it and saved for that camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SideMenuAdapterTest {

    /**
     * Set by start() or by the test itself; every helper reads its views from here.
     */
    private MainActivity activity;
    /**
     * The menu's RecyclerView; openMenu must run before any row lookup, or this field is still
     * null.
     */
    private RecyclerView list;

    @Before
    public void freshSettings() {
        TestSupport.freshProcess();
    }

    @Test
    public void colourEffectPickIsAppliedToTheFrontCameraAndSavedForIt() {
        TestSupport.grantCameraAndStorage();
        Camera front = start();
        openMenu();
        assertEquals(Arrays.asList("Color effects", "Scene modes"), titles());
        // The subtitles come from the camera's current values: none and auto before any pick.
        assertEquals(Arrays.asList("none", "auto"), subtitles());

        tap(0);
        assertEquals("Color effects", text(R.id.side_menu_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.side_menu_navigate_back).getVisibility());
        assertEquals(Arrays.asList("none", "mono", "negative", "sepia", "aqua", "solarize", "posterize"), titles());
        // The current effect, none, is at index 0 and starts out highlighted.
        assertTrue(highlighted(0));

        // Index 3 of the list above is sepia.
        tap(3);
        assertTrue(highlighted(3));
        assertFalse(highlighted(0));
        assertTrue(TestSupport.waitFor(() -> "sepia".equals(front.getParameters().getColorEffect())));
        // Only the effect changes on the camera; the scene mode stays auto.
        assertEquals("auto", front.getParameters().getSceneMode());
        // The pick is saved under the front camera alone: its scene mode is stored alongside it,
        // and the back camera's effect stays null.
        CameraSettings settings = CameraSettings.getInstance(activity);
        assertEquals("sepia", settings.getFrontCameraColorEffect());
        assertEquals("auto", settings.getFrontCameraSceneMode());
        assertNull(settings.getBackCameraColorEffect());

        // The title leads back to the two categories, now showing the pick
        activity.findViewById(R.id.side_menu_title_layout).performClick();
        TestSupport.idleFor(100);
        assertEquals("Settings", text(R.id.side_menu_title));
        // The category subtitles now show the pick, with sepia in place of none.
        assertEquals(Arrays.asList("sepia", "auto"), subtitles());
    }

    @Test
    public void savedEffectsComeBackPerCameraAndAScenePickOnTheBackCameraClearsItsEffect() {
        TestSupport.grantCameraAndStorage();
        CameraSettings settings = CameraSettings.getInstance(RuntimeEnvironment.getApplication());
        // Each camera gets a different saved effect, so a mix-up between them would show in the
        // asserts below.
        settings.setFrontCameraColorEffect("negative");
        settings.setBackCameraColorEffect("mono");
        Camera front = start();
        // The saved front effect is already on the camera as soon as the preview is up.
        assertEquals("negative", front.getParameters().getColorEffect());

        // The camera button switches to the back camera, which comes up with its own saved effect.
        activity.findViewById(R.id.camera).performClick();
        Camera back = TestSupport.showPreview(activity, "back");
        assertEquals("mono", back.getParameters().getColorEffect());
        openMenu();
        assertEquals(Arrays.asList("mono", "auto"), subtitles());
        tap(0);
        // mono is index 1 of the effects list (none, mono, ...), so that row carries the
        // highlight.
        assertTrue(highlighted(1));
        activity.findViewById(R.id.side_menu_title_layout).performClick();
        TestSupport.idleFor(100);

        tap(1);
        assertEquals("Scene modes", text(R.id.side_menu_title));
        assertEquals(Arrays.asList("auto", "action", "portrait", "landscape", "night", "night-portrait",
                "sunset", "party", "candlelight", "hdr"), titles());
        // Index 4 of the scene list is night.
        tap(4);
        assertTrue(TestSupport.waitFor(() -> "night".equals(back.getParameters().getSceneMode())));
        // A scene pick on the back camera resets its colour effect to none, both on the camera and
        // in the saved settings.
        assertEquals("none", back.getParameters().getColorEffect());
        assertEquals("night", settings.getBackCameraSceneMode());
        assertEquals("none", settings.getBackCameraColorEffect());
        // The front camera's saved values are untouched: its effect stays negative and its scene
        // mode was never stored.
        assertEquals("negative", settings.getFrontCameraColorEffect());
        assertNull(settings.getFrontCameraSceneMode());
    }

    @Test
    public void withoutACameraTheMenuOpensWithEmptyLists() {
        // No camera permission yet: the camera is not opened
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without an opened camera the menu still opens, and the category subtitles are empty text
        // instead of camera values.
        openMenu();
        assertEquals(Arrays.asList("", ""), subtitles());
        tap(0);
        assertEquals("Color effects", text(R.id.side_menu_title));
        // The effects list has no rows to offer.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    // --- the host's part and a few lookups ---

    private Camera start() {
        // Builds MainActivity to resumed and waits for the front preview; the tests read
        // parameters from the Camera it returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return TestSupport.showPreview(activity, "front");
    }

    private void openMenu() {
        View button = activity.findViewById(R.id.color_effect_button);
        // Only ACTION_DOWN is sent, so the menu must open on the press alone; the assert below
        // checks that the layout has slid to x = 0 after the pause.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.idleFor(400);
        list = activity.findViewById(R.id.color_effects_recycler_view);
        assertEquals(0f, activity.findViewById(R.id.color_effect_layout).getX(), 0.5f);
    }

    private View row(int position) {
        // Scrolling first lets RecyclerView bind the row; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out, which would throw on itemView.
        list.scrollToPosition(position);
        TestSupport.idleFor(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        row(position).performClick();
        TestSupport.idleFor(100);
    }

    private boolean highlighted(int position) {
        int colour = ContextCompat.getColor(activity, R.color.dark_blue_transparent);
        // A row counts as highlighted when its background is a ColorDrawable of
        // dark_blue_transparent; any other drawable type fails the cast.
        return ((ColorDrawable) row(position).getBackground()).getColor() == colour;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Every row is visited through row(), so rows below the visible area are scrolled into
        // view and read as well.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.text)).getText().toString());
        }
        return titles;
    }

    private List<String> subtitles() {
        List<String> subtitles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            subtitles.add(((TextView) row(i).findViewById(R.id.sub_text)).getText().toString());
        }
        return subtitles;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
