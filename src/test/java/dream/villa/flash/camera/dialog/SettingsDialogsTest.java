/*
 * Drives MainActivity's camera settings dialogs and checks each control in three places at once:
 * the text or state the dialog shows, the value stored in CameraSettings or BoolPrefs, and the
 * parameters of the Camera that TestSupport.showPreview returns. start() builds the activity,
 * fetches the settings singleton and waits for the front preview. openSettings clicks the settings
 * button and shown() finds the DialogFragment by tag, so the panel that opens matches whichever
 * camera is showing. Every test begins from freshProcess with camera and storage granted but
 * location not, and the location tests grant it themselves. The helpers at the end scroll, pick
 * and drag the views the way a user would.
 */
package dream.villa.flash.camera.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import dream.villa.flash.camera.activity.MainActivity;
import dream.villa.flash.camera.location.LocationHelper;
import dream.villa.flash.camera.prefs.BoolPrefs;
import dream.villa.flash.camera.prefs.CameraSettings;
import standin.ShadowCameraStandIn;

/**
 * The camera settings panels (front, back, advanced) as MainActivity opens them from its settings
 * button, with the camera stand-in's front and back cameras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SettingsDialogsTest {

    /**
     * Set by start(); every helper that looks up views in the activity needs it first.
     */
    private MainActivity activity;
    /**
     * Fetched in start() once the activity exists; the restore test sets it earlier so it can
     * store values before the first start.
     */
    private CameraSettings settings;

    @Before
    public void freshSingletons() {
        // Runs before each test so that every test begins with nothing stored; camera and storage
        // are granted, but location is not.
        TestSupport.freshProcess();
        TestSupport.grantCameraAndStorage();
    }

    @Test
    public void frontSettingsTurnScreenFlashFaceDetectionAndLocationOnAndOff() {
        Camera front = start();
        // Face detection is on by default for the front camera, so the preview starts it; waitFor
        // polls until the shadow camera reports it running.
        assertTrue(TestSupport.waitFor(() -> standIn(front).isFaceDetectionRunning()));
        View view = openSettings("front_camera_settings");

        // The toggle grid: label, on/off text and full or half alpha, from the stored settings
        RecyclerView grid = view.findViewById(R.id.buttons_recycler_view);
        // Three toggles: screen flash and face detection on at full alpha, location off at half
        // alpha.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertToggle(grid, 0, "Screen flash", "on", 1f);
        assertToggle(grid, 1, "Face detection", "on", 1f);
        assertToggle(grid, 2, "Location", "off", 0.5f);
        // Tapping the grid's location toggle turns it on and restores full alpha.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestSupport.idleFor(100);
        assertToggle(grid, 2, "Location", "on", 1f);

        // The same settings also have rows below the grid, each with its own on/off text.
        assertEquals("on", text(view, R.id.textscrenn));
        view.findViewById(R.id.screen_falsh_layout).performClick();
        assertEquals("off", text(view, R.id.textscrenn));
        assertFalse(settings.isFlash());
        // Screen flash is written both to CameraSettings and to BoolPrefs under screenFlashKey;
        // the default of true passed to getBool means a false here was really stored.
        assertFalse(BoolPrefs.getBool(activity, BoolPrefs.screenFlashKey, true));

        assertEquals("on", text(view, R.id.textface));
        view.findViewById(R.id.face_detection_layout).performClick();
        assertEquals("off", text(view, R.id.textface));
        assertFalse(settings.isFrontCameraFaceDetection());
        // Turning the setting off stops detection on the running camera, and turning it back on
        // restarts it.
        assertFalse(standIn(front).isFaceDetectionRunning());
        view.findViewById(R.id.face_detection_layout).performClick();
        assertTrue(settings.isFrontCameraFaceDetection());
        assertTrue(standIn(front).isFaceDetectionRunning());

        // Location permission is granted here, so the next tap starts updates directly instead of
        // asking for it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("off", text(view, R.id.textLocation));
        view.findViewById(R.id.location_layout).performClick();
        assertEquals("on", text(view, R.id.textLocation));
        assertTrue(settings.isFrontCameraLocation());
        // Only the front camera's flag is set; the back camera keeps its own.
        assertFalse(settings.isBackCameraLocation());
        // A simulated location at latitude 48.85 must reach LocationHelper, which proves that
        // updates are running.
        assertLocationUpdatesRun();
        view.findViewById(R.id.location_layout).performClick();
        assertFalse(settings.isFrontCameraLocation());
        // After location is turned off, a long pause follows and then a new location stamped with
        // the current elapsed realtime; the last location staying at 48.85 shows that no listener
        // received it.
        TestSupport.idleFor(11000);
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(10);
        later.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(later);
        TestSupport.idleFor(10);
        assertEquals("updates have stopped", 48.85, LocationHelper.getInstance().getLastLocation().getLatitude(), 1e-6);
    }

    @Test
    public void locationWithoutPermissionAsksForItClosesThePanelAndStartsOnceGranted() {
        start();
        View view = openSettings("front_camera_settings");
        // Without location permission, the tap still stores the setting as on.
        view.findViewById(R.id.location_layout).performClick();
        activity.getFragmentManager().executePendingTransactions();

        assertTrue(settings.isFrontCameraLocation());
        // After the pending transactions run, the settings panel can no longer be found by its
        // tag, and only fine location was requested.
        assertNull(activity.getFragmentManager().findFragmentByTag("front_camera_settings"));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked));
        // No updates have run yet, so no location is known.
        assertNull(LocationHelper.getInstance().getLastLocation());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission result is delivered by calling the activity's handler directly with code
        // 4 and a grant, which must start the updates that the stored setting asks for.
        activity.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertLocationUpdatesRun();
    }

    @Test
    public void frontSettingsSetFrameLightSizeBrightnessAndColour() {
        start();
        View view = openSettings("front_camera_settings");
        // lightController and leftPanel are private and are read by reflection, so these field
        // names must match the activity's code.
        View leftPanel = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "lightController"), "leftPanel");
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // With the frame on, the left panel sits at x = 0.
        assertEquals(0f, leftPanel.getX(), 0.5f);

        ToggleButton frame = view.findViewById(R.id.frame_button);
        assertTrue(frame.isChecked());
        frame.performClick();
        TestSupport.idleFor(400);
        assertFalse(settings.isBrightness());
        // Turning the frame off moves the panel left by a tenth of the screen width; with
        // widthPixels 1080 that puts it at x = -108.
        assertEquals(-width / 10, leftPanel.getX(), 0.5f);

        Spinner size = view.findViewById(R.id.frame_size_spinner);
        assertEquals("Small", size.getSelectedItem());
        pick(size, "Large");
        // Large is stored as frame size 3, and the panel's width becomes a third of the screen:
        // 360 px out of 1080.
        assertEquals(3, settings.getFrameSize());
        assertEquals(width / 3, leftPanel.getLayoutParams().width);

        SeekBar brightness = view.findViewById(R.id.brithness_seekbar);
        assertEquals("100%", text(view, R.id.brithness_value));
        // Progress counts in tenths: 4 gives 40% on the label, 0.4 in the settings and 0.4 as the
        // window's screenBrightness.
        brightness.setProgress(4);
        assertEquals("40%", text(view, R.id.brithness_value));
        assertEquals(0.4f, settings.getBrightnessValue(), 1e-6f);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 1e-6f);

        // Seven swatches; the stored colour (1 until chosen) is ringed, a tap moves the ring and lights the screen
        RecyclerView colours = view.findViewById(R.id.color_recycler_view);
        assertEquals(7, colours.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ring(colours, 1));
        // Tapping swatch 4 shows its ring, removes the ring from swatch 1 and makes 4 the stored
        // colour.
        colours.findViewHolderForAdapterPosition(4).itemView.performClick();
        TestSupport.idleFor(100);
        assertEquals(View.GONE, ring(colours, 1));
        assertEquals(View.VISIBLE, ring(colours, 4));
        assertEquals(4, settings.getColor());
        int flashColour = ((ColorDrawable) activity.findViewById(R.id.flash_screen).getBackground()).getColor();
        // The flash screen's background takes the matching scale_4 colour resource.
        assertEquals(ContextCompat.getColor(activity, R.color.scale_4), flashColour);
    }

    @Test
    public void frontSettingsApplyExposureAndFlashModeToTheFrontCameraOnly() {
        Camera front = start();
        View view = openSettings("front_camera_settings");

        // The stand-in's range is -6..6 and the start puts it at half the maximum
        assertEquals(View.VISIBLE, view.findViewById(R.id.exposure_layout).getVisibility());
        // The value label shows 3 while the bar's progress is 9, its offset from the minimum: 3 -
        // (-6) = 9.
        assertEquals("3", text(view, R.id.exposure_value));
        SeekBar exposure = view.findViewById(R.id.exposure_seekbar);
        assertEquals(9, exposure.getProgress());
        // Dragging to the left end gives progress 0, which is -6; that value reaches the camera
        // and the front camera's stored exposure.
        touch(exposure, 0f);
        assertEquals("-6", text(view, R.id.exposure_value));
        assertTrue(TestSupport.waitFor(() -> front.getParameters().getExposureCompensation() == -6));
        assertEquals(-6, settings.getFrontCameraExposure());
        // The back camera's stored exposure stays at -999, because the front pick does not touch
        // it.
        assertEquals(-999, settings.getBackCameraExposure());

        Spinner flash = view.findViewById(R.id.spinner_flash);
        // The front camera offers off, auto and on; the back camera's list below adds torch.
        assertEquals(Arrays.asList("off", "auto", "on"), items(flash));
        assertEquals("off", flash.getSelectedItem());
        pick(flash, "on");
        assertEquals("on", front.getParameters().getFlashMode());
        assertEquals("on", settings.getFrontCameraFlash());
        // The flash pick is applied to and stored for the front camera; the back camera's flash
        // stays null.
        assertNull(settings.getBackCameraFlash());
    }

    @Test
    public void backSettingsApplyFlashExposureFaceDetectionLocationAndAdvancedToTheBackCamera() {
        start();
        activity.findViewById(R.id.camera).performClick();
        // The camera button switches to the back camera before its panel is opened.
        Camera back = TestSupport.showPreview(activity, "back");
        assertTrue(TestSupport.waitFor(() -> standIn(back).isFaceDetectionRunning()));
        View view = openSettings("back_camera_settings");
        // Only the back panel is shown; the front panel's tag finds nothing.
        assertNull(activity.getFragmentManager().findFragmentByTag("front_camera_settings"));

        Spinner flash = view.findViewById(R.id.spinner_flash);
        assertEquals(Arrays.asList("off", "auto", "on", "torch"), items(flash));
        pick(flash, "torch");
        assertEquals("torch", back.getParameters().getFlashMode());
        assertEquals("torch", settings.getBackCameraFlash());
        assertNull(settings.getFrontCameraFlash());

        assertEquals("3", text(view, R.id.exposure_value));
        // The right end of the bar gives progress 12, which is 6, the top of the range.
        touch((SeekBar) view.findViewById(R.id.exposure_seekbar), 1f);
        assertEquals("6", text(view, R.id.exposure_value));
        assertTrue(TestSupport.waitFor(() -> back.getParameters().getExposureCompensation() == 6));
        assertEquals(6, settings.getBackCameraExposure());
        // The front camera's stored exposure stays at -999.
        assertEquals(-999, settings.getFrontCameraExposure());

        // Face detection: the row turns it off, its switch back on
        view.findViewById(R.id.face_detection_layout).performClick();
        assertEquals("off", text(view, R.id.textface));
        assertFalse(settings.isBackCameraFaceDetection());
        assertFalse(standIn(back).isFaceDetectionRunning());
        ToggleButton faceSwitch = view.findViewById(R.id.face_detection_toggle_button);
        // The row turned detection off, but the switch still reads checked.
        assertTrue(faceSwitch.isChecked());
        faceSwitch.performClick();
        // Two clicks leave the switch checked again, and the test expects detection on both in the
        // settings and on the camera.
        faceSwitch.performClick();
        assertTrue(settings.isBackCameraFaceDetection());
        assertTrue(standIn(back).isFaceDetectionRunning());
        // The front camera's face detection setting was never touched and stays on.
        assertTrue(settings.isFrontCameraFaceDetection());

        // Location: the row and the switch both belong to the back camera
        assertEquals("off", text(view, R.id.textLocation));
        view.findViewById(R.id.location_layout).performClick();
        assertEquals("on", text(view, R.id.textLocation));
        assertTrue(settings.isBackCameraLocation());
        assertFalse(settings.isFrontCameraLocation());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ToggleButton locationSwitch = view.findViewById(R.id.location_toggle_button);
        assertFalse(locationSwitch.isChecked());
        // With permission granted only after the row tap, the switch tap keeps the back camera's
        // location on and now starts updates.
        locationSwitch.performClick();
        assertTrue(settings.isBackCameraLocation());
        assertLocationUpdatesRun();

        // The advanced panel replaces the back settings panel.
        View advanced = openAdvanced(view, "advanced_settings_back", "back_camera_settings");
        assertEquals("Back camera advanced settings", text(advanced, R.id.title));
        RecyclerView rows = advanced.findViewById(R.id.recycler_view);
        // Row 5 is White balance; shade is applied to and stored for the back camera only.
        pick(row(rows, 5, "White balance"), "shade");
        assertEquals("shade", back.getParameters().getWhiteBalance());
        assertEquals("shade", settings.getBackCameraWhiteBalance());
        assertNull(settings.getFrontCameraWhiteBalance());
    }

    @Test
    public void advancedSettingsListWhatTheCameraOffersAndApplyAndSaveEachPick() {
        Camera front = start();
        View advanced = openAdvanced(openSettings("front_camera_settings"), "advanced_settings_front", "front_camera_settings");
        assertEquals("Front camera advanced settings", text(advanced, R.id.title));
        RecyclerView rows = advanced.findViewById(R.id.recycler_view);
        // Six rows, in order: antibanding, focus mode, picture size, preview FPS range, preview
        // size and white balance.
        assertEquals(6, rows.getAdapter().getItemCount());

        Spinner antibanding = row(rows, 0, "Antibanding");
        assertEquals(Arrays.asList("off", "50hz", "60hz", "auto"), items(antibanding));
        // Each spinner starts on the camera's current value, which is auto here.
        assertEquals("auto", antibanding.getSelectedItem());
        pick(antibanding, "50hz");
        assertEquals("50hz", front.getParameters().getAntibanding());
        assertEquals("50hz", settings.getFrontCameraAntibanding());

        Spinner focus = row(rows, 1, "Focus mode");
        assertEquals(Arrays.asList("auto", "continuous-picture", "fixed"), items(focus));
        assertEquals("auto", focus.getSelectedItem());
        pick(focus, "fixed");
        assertEquals("fixed", front.getParameters().getFocusMode());
        assertEquals("fixed", settings.getFrontCameraFocusMode());

        // Sizes read height first, with their ratio
        Spinner picture = row(rows, 2, "Picture size");
        // The ratio is reduced: 720:1280 divides by 80 to give 9:16, and 480:640 divides by 160 to
        // give 3:4.
        assertEquals(Arrays.asList("720x1280 (9:16)", "480x640 (3:4)", "240x320 (3:4)"), items(picture));
        assertEquals("720x1280 (9:16)", picture.getSelectedItem());
        pick(picture, "240x320 (3:4)");
        // Picking 240x320 sets the camera's picture width to 320 and stores a height of 240, so
        // the label's first number is the height.
        assertEquals(320, front.getParameters().getPictureSize().width);
        assertEquals(240, settings.getFrontCameraPictureSize().height);

        Spinner fps = row(rows, 3, "Preview FPS range");
        // Ranges are shown as min - max; the current one is the wider 15000 - 30000.
        assertEquals(Arrays.asList("15000 - 15000", "15000 - 30000"), items(fps));
        assertEquals("15000 - 30000", fps.getSelectedItem());
        pick(fps, "15000 - 15000");
        int[] range = new int[2];
        front.getParameters().getPreviewFpsRange(range);
        // range[1] is the maximum; picking 15000 - 15000 makes both ends 15000.
        assertEquals(15000, range[1]);
        assertEquals(15000, settings.getFrontCameraPreviewFpsMax());

        Spinner preview = row(rows, 4, "Preview size");
        assertEquals("720x1280 (9:16)", preview.getSelectedItem());
        pick(preview, "240x320 (3:4)");
        assertEquals(320, front.getParameters().getPreviewSize().width);
        assertEquals(320, settings.getFrontCameraPreviewSize().width);
        // Portrait: the preview frame turns to the new size
        View previewFrame = activity.findViewById(R.id.camera_preview);
        // The frame's width takes the size's height and its height takes the size's width, giving
        // 240 x 320.
        assertEquals(240, previewFrame.getLayoutParams().width);
        assertEquals(320, previewFrame.getLayoutParams().height);

        Spinner whiteBalance = row(rows, 5, "White balance");
        assertEquals("auto", whiteBalance.getSelectedItem());
        pick(whiteBalance, "daylight");
        assertEquals("daylight", front.getParameters().getWhiteBalance());
        assertEquals("daylight", settings.getFrontCameraWhiteBalance());
        // The front panel never writes the back camera's white balance.
        assertNull(settings.getBackCameraWhiteBalance());
    }

    @Test
    public void savedSettingsAreRestoredOnTheirOwnCameraAtTheNextStart() {
        settings = CameraSettings.getInstance(RuntimeEnvironment.getApplication());
        // Values are stored before the activity exists, so start() must read them during its first
        // setup.
        settings.setColor(5);
        settings.setFrameSize(2);
        settings.setBrightness(false);
        settings.setBrightnessValue(0.3f);
        settings.setFrontCameraWhiteBalance("shade");
        settings.setFrontCameraPreviewFpsMin(15000);
        settings.setFrontCameraPreviewFpsMax(15000);
        settings.setBackCameraFlash("torch");
        settings.setBackCameraExposure(-2);
        // Camera.Size is an inner class of Camera, so its constructor takes the outer instance
        // first; null is passed, with width 320 and height 240.
        Camera.Size size = ReflectionHelpers.callConstructor(Camera.Size.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, 320),
                ReflectionHelpers.ClassParameter.from(int.class, 240));
        settings.setFrontCameraPictureSize(size);

        Camera front = start();
        int flashColour = ((ColorDrawable) activity.findViewById(R.id.flash_screen).getBackground()).getColor();
        // Colour 5 comes back as the scale_5 background of the flash screen.
        assertEquals(ContextCompat.getColor(activity, R.color.scale_5), flashColour);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 1e-6f);
        View leftPanel = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "lightController"), "leftPanel");
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Frame size 2 makes the panel a fifth of the screen wide, and with brightness off it sits
        // one full panel width past the left edge: with widthPixels 1080, it is 216 px wide at x =
        // -216.
        assertEquals(width / 5, leftPanel.getLayoutParams().width);
        assertEquals(-width / 5, leftPanel.getX(), 0.5f);
        assertEquals("shade", front.getParameters().getWhiteBalance());
        assertEquals(320, front.getParameters().getPictureSize().width);
        int[] range = new int[2];
        front.getParameters().getPreviewFpsRange(range);
        assertEquals(15000, range[1]);
        // Front values that were never stored keep their defaults: flash off, and exposure 3, half
        // of the maximum 6.
        assertEquals("off", front.getParameters().getFlashMode());
        assertEquals(3, front.getParameters().getExposureCompensation());

        activity.findViewById(R.id.camera).performClick();
        Camera back = TestSupport.showPreview(activity, "back");
        // The back camera gets its own stored flash and exposure.
        assertEquals("torch", back.getParameters().getFlashMode());
        assertEquals(-2, back.getParameters().getExposureCompensation());
        // None of the front camera's values carry over: white balance is auto and the picture
        // width is 1280.
        assertEquals("auto", back.getParameters().getWhiteBalance());
        assertEquals(1280, back.getParameters().getPictureSize().width);
    }

    // --- the host's part and a few lookups ---

    private Camera start() {
        // Builds the activity to resumed, then takes the settings singleton and waits for the
        // front preview.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = CameraSettings.getInstance(activity);
        return TestSupport.showPreview(activity, "front");
    }

    private View openSettings(String tag) {
        // One button opens the panel for whichever camera is showing; the caller names the tag it
        // expects.
        activity.findViewById(R.id.settings).performClick();
        return shown(tag);
    }

    private View shown(String tag) {
        // Pending transactions are executed and a pause is allowed before the lookup, so the
        // dialog added by the click is found.
        activity.getFragmentManager().executePendingTransactions();
        TestSupport.idleFor(100);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // The tag is used as the failure message, so a missing panel names itself.
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    /** The advanced panel opens and the settings panel slides out. */
    private View openAdvanced(View settingsView, String tag, String settingsTag) {
        settingsView.findViewById(R.id.advanced_settings_button).performClick();
        View advanced = shown(tag);
        // The extra pause and transaction run let the settings panel's removal complete before its
        // tag is checked.
        TestSupport.idleFor(400);
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag(settingsTag));
        return advanced;
    }

    private void assertLocationUpdatesRun() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 48.85 is the latitude the location asserts look for, and a later location must not
        // replace it.
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.idleFor(10);
        assertNotNull(LocationHelper.getInstance().getLastLocation());
        assertEquals(48.85, LocationHelper.getInstance().getLastLocation().getLatitude(), 1e-6);
    }

    private static ShadowCameraStandIn standIn(Camera camera) {
        // Shadow.extract returns the ShadowCameraStandIn that Robolectric attached to the camera,
        // whose face detection state the tests read.
        return Shadow.extract(camera);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertToggle(RecyclerView grid, int position, String label, String state, float alpha) {
        View row = grid.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(label, text(row, R.id.text));
        assertEquals(state, text(row, R.id.button));
        // Alpha is compared with zero tolerance, since 1 and 0.5 are exact in float.
        assertEquals(alpha, row.findViewById(R.id.button).getAlpha(), 0);
        assertEquals(alpha, row.findViewById(R.id.icon).getAlpha(), 0);
    }

    private static int ring(RecyclerView colours, int position) {
        // The ring is the selected_background view: VISIBLE marks the chosen swatch and GONE the
        // others.
        return colours.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.selected_background).getVisibility();
    }

    private static Spinner row(RecyclerView rows, int position, String title) {
        // Scrolls first so the row is bound before its holder is read.
        rows.scrollToPosition(position);
        TestSupport.idleFor(50);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // The title check makes a wrong row index fail with the row's actual title.
        assertEquals(title, text(row, R.id.text));
        return row.findViewById(R.id.spinner);
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** A pick from the spinner's list, reported once the spinner is laid out again. */
    private static void pick(Spinner spinner, String item) {
        // An item that is not in the list fails the test at once with its name, instead of
        // selecting index -1.
        int position = items(spinner).indexOf(item);
        if (position < 0) {
            fail(item + " not offered");
        }
        spinner.setSelection(position);
        TestSupport.idleFor(100);
        // The selected item is read back to confirm that the position matched the wanted text.
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    /** A tap on the bar at the given fraction of its track: the thumb moves there and the drag ends. */
    private static void touch(SeekBar bar, float fraction) {
        // x lies inside the padded track, with fraction 0 at its left end and 1 at its right end;
        // with width 400 and 20 px of padding on each side, 0.5 gives x = 200.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
