/*
 * Stores the app's camera preferences in a private SharedPreferences file named "prefs", with
 * separate keys for the front and back cameras. getInstance lazily creates one instance per
 * process, and that instance holds a single Editor reused by every write. Each private put helper
 * saves through apply(). Strings, ints, floats and booleans go straight into preferences.
 * Camera.Size values are turned into JSON with Gson and read back the same way. Each getter
 * returns a fixed default when its key was never written: null for strings and sizes, -1 for fps
 * bounds, -999 for exposure, and true, false or 1 for the rest.
 */
package dream.villa.flash.camera.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.google.gson.Gson;

@SuppressWarnings("unused")
public class CameraSettings {

    /**
     * Created on the first getInstance call. Later calls return it and ignore their context
     * argument.
     */
    private static CameraSettings instance;
    /**
     * Static, but assigned in the constructor, which runs only once because of the singleton
     * check.
     */
    private static Gson gson;
    /**
     * Obtained once in the constructor and shared by every put helper. Each helper stages its
     * value here and then calls apply().
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Preference key names. A front and a back key exist for each camera setting, and a setter and
     * getter pair share each key.
     */
    private static String brightness = "brightness";
    private static String brightnessValue = "brightness_value";
    private static String color = "color";
    private static String frameSize = "frame_size";
    private static String flash = "flash";

    private static String frontCameraPictureSize = "front_camera_picture_size";
    private static String frontCameraFlash = "front_camera_flash";
    private static String frontCameraExposure = "front_camera_exposure";
    private static String frontCameraPreviewSize = "front_camera_preview_size";
    private static String frontCameraColorEffect = "front_camera_color_effect";
    private static String frontCameraFaceDetection = "front_camera_face_detection";
    private static String frontCameraLocation = "front_camera_location";
    private static String frontCameraWhiteBalance = "front_camera_white_balance";
    private static String frontCameraFocusMode = "front_camera_focus_mode";
    private static String frontCameraAntibanding = "front_camera_antibanding";
    private static String frontCameraSceneMode = "front_camera_scene_mode";
    private static String frontCameraPreviewFpsMin = "front_camera_preview_fps_min";
    private static String frontCameraPreviewFpsMax = "front_camera_preview_fps_max";

    private static String backCameraPictureSize = "back_camera_picture_size";
    private static String backCameraFlash = "back_camera_flash";
    private static String backCameraExposure = "back_camera_exposure";
    private static String backCameraPreviewSize = "back_camera_preview_size";
    private static String backCameraColorEffect = "back_camera_color_effect";
    private static String backCameraFaceDetection = "back_camera_face_detection";
    private static String backCameraLocation = "back_camera_location";
    private static String backCameraWhiteBalance = "back_camera_white_balance";
    private static String backCameraFocusMode = "back_camera_focus_mode";
    private static String backCameraAntibanding = "back_camera_antibanding";
    private static String backCameraSceneMode = "back_camera_scene_mode";
    private static String backCameraPreviewFpsMin = "back_camera_preview_fps_min";
    private static String backCameraPreviewFpsMax = "back_camera_preview_fps_max";

    /**
     * The lint check is suppressed because edit() is called here without an immediate commit. The
     * editor is kept and applied by each put helper.
     */
    @SuppressLint("CommitPrefEdits")
    private CameraSettings(Context context) {
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        gson = new Gson();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CameraSettings getInstance(Context context) {
        if (instance == null) {
            instance = new CameraSettings(context);
        }
        return instance;
    }

    /**
     * A missing key gives a null string, and Gson turns null JSON into null. A size that was never
     * saved is therefore read back as null.
     */
    private Object readObject(String key, Class type) {
        String json = getString(key, null);
        return gson.fromJson(json, type);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    private void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
    }

    private void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Gson writes the object's fields as JSON text. For example, a Size of 1920 by 1080 becomes
     * {"width":1920,"height":1080} under the given key.
     */
    private void putObject(String key, Object object, Class type) {
        editor.putString(key, gson.toJson(object, type)).apply();
    }

    private void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    private void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    private float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    private int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    private String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    private boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Brightness is an on/off flag stored separately from its float value below.
     */
    public void setBrightness(boolean brightness) {
        putBoolean(CameraSettings.brightness, brightness);
    }

    /**
     * Defaults to true before the flag is ever set.
     */
    public boolean isBrightness() {
        return getBoolean(brightness, true);
    }

    public void setBrightnessValue(float brightnessValue) {
        putFloat(CameraSettings.brightnessValue, brightnessValue);
    }

    /**
     * Defaults to 1 when no value has been saved.
     */
    public float getBrightnessValue() {
        return getFloat(brightnessValue, 1);
    }

    public void setFlash(boolean flash) {
        putBoolean(CameraSettings.flash, flash);
    }

    public boolean isFlash() {
        return getBoolean(flash, true);
    }

    public void setColor(int color) {
        putInt(CameraSettings.color, color);
    }

    /**
     * Defaults to 1 until a color is saved.
     */
    public int getColor() {
        return getInt(color, 1);
    }

    public void setFrameSize(int frameSize) {
        putInt(CameraSettings.frameSize, frameSize);
    }

    /**
     * Defaults to 1 until a frame size is saved.
     */
    public int getFrameSize() {
        return getInt(frameSize, 1);
    }

    public void setFrontCameraPictureSize(Camera.Size size) {
        putObject(frontCameraPictureSize, size, Camera.Size.class);
    }

    /**
     * Returns null when no front picture size has been saved.
     */
    public Camera.Size getFrontCameraPictureSize() {
        return (Camera.Size) readObject(frontCameraPictureSize, Camera.Size.class);
    }
    
    public void setFrontCameraFlash(String flash) {
        putString(frontCameraFlash, flash);
    }

    public String getFrontCameraFlash() {
        // Returns null until a front flash mode is saved. The same holds for the other front and
        // back string getters.
        return getString(frontCameraFlash, null);
    }

    public void setFrontCameraExposure(int exposure) {
        putInt(frontCameraExposure, exposure);
    }

    /**
     * Returns -999 when no front exposure has been saved.
     */
    public int getFrontCameraExposure() {
        return getInt(frontCameraExposure, -999);
    }

    public void setFrontCameraPreviewSize(Camera.Size size) {
        putObject(frontCameraPreviewSize, size, Camera.Size.class);
    }

    public Camera.Size getFrontCameraPreviewSize() {
        return (Camera.Size) readObject(frontCameraPreviewSize, Camera.Size.class);
    }

    public void setFrontCameraColorEffect(String colorEffect) {
        putString(frontCameraColorEffect, colorEffect);
    }

    public String getFrontCameraColorEffect() {
        return getString(frontCameraColorEffect, null);
    }

    public void setFrontCameraFaceDetection(boolean faceDetection) {
        putBoolean(frontCameraFaceDetection, faceDetection);
    }

    public boolean isFrontCameraFaceDetection() {
        // Face detection defaults to on for the front camera.
        return getBoolean(frontCameraFaceDetection, true);
    }

    public void setFrontCameraLocation(boolean location) {
        putBoolean(frontCameraLocation, location);
    }

    public boolean isFrontCameraLocation() {
        // Location defaults to off for the front camera.
        return getBoolean(frontCameraLocation, false);
    }

    public void setFrontCameraWhiteBalance(String whiteBalance) {
        putString(frontCameraWhiteBalance, whiteBalance);
    }

    public String getFrontCameraWhiteBalance() {
        return getString(frontCameraWhiteBalance, null);
    }

    public void setFrontCameraFocusMode(String focusMode) {
        putString(frontCameraFocusMode, focusMode);
    }

    public String getFrontCameraFocusMode() {
        return getString(frontCameraFocusMode, null);
    }

    public void setFrontCameraAntibanding(String antibanding) {
        putString(frontCameraAntibanding, antibanding);
    }

    public String getFrontCameraAntibanding() {
        return getString(frontCameraAntibanding, null);
    }

    public void setFrontCameraSceneMode(String sceneMode) {
        putString(frontCameraSceneMode, sceneMode);
    }

    public String getFrontCameraSceneMode() {
        return getString(frontCameraSceneMode, null);
    }

    public void setFrontCameraPreviewFpsMin(int previewFpsMin) {
        putInt(frontCameraPreviewFpsMin, previewFpsMin);
    }

    /**
     * Returns -1 when no front minimum has been saved. The maximum below defaults the same way.
     */
    public int getFrontCameraPreviewFpsMin() {
        return getInt(frontCameraPreviewFpsMin, -1);
    }

    public void setFrontCameraPreviewFpsMax(int previewFpsMax) {
        putInt(frontCameraPreviewFpsMax, previewFpsMax);
    }

    public int getFrontCameraPreviewFpsMax() {
        return getInt(frontCameraPreviewFpsMax, -1);
    }

    /**
     * Back-camera picture size is stored as JSON under its own key, independent of the
     * front-camera value.
     */
    public void setBackCameraPictureSize(Camera.Size size) {
        putObject(backCameraPictureSize, size, Camera.Size.class);
    }

    public Camera.Size getBackCameraPictureSize() {
        return (Camera.Size) readObject(backCameraPictureSize, Camera.Size.class);
    }
    
    public void setBackCameraFlash(String flash) {
        putString(backCameraFlash, flash);
    }

    public String getBackCameraFlash() {
        return getString(backCameraFlash, null);
    }

    public void setBackCameraExposure(int exposure) {
        putInt(backCameraExposure, exposure);
    }

    /**
     * Returns -999 when no back exposure has been saved, the same default as the front camera.
     */
    public int getBackCameraExposure() {
        return getInt(backCameraExposure, -999);
    }

    public void setBackCameraPreviewSize(Camera.Size size) {
        putObject(backCameraPreviewSize, size, Camera.Size.class);
    }

    public Camera.Size getBackCameraPreviewSize() {
        // Returns null when no back preview size has been saved.
        return (Camera.Size) readObject(backCameraPreviewSize, Camera.Size.class);
    }

    public void setBackCameraColorEffect(String colorEffect) {
        putString(backCameraColorEffect, colorEffect);
    }

    public String getBackCameraColorEffect() {
        return getString(backCameraColorEffect, null);
    }

    public void setBackCameraFaceDetection(boolean faceDetection) {
        putBoolean(backCameraFaceDetection, faceDetection);
    }

    public boolean isBackCameraFaceDetection() {
        // Face detection defaults to on for the back camera as well.
        return getBoolean(backCameraFaceDetection, true);
    }

    public void setBackCameraLocation(boolean location) {
        putBoolean(backCameraLocation, location);
    }

    public boolean isBackCameraLocation() {
        // Location defaults to off for the back camera.
        return getBoolean(backCameraLocation, false);
    }

    public void setBackCameraWhiteBalance(String whiteBalance) {
        putString(backCameraWhiteBalance, whiteBalance);
    }

    public String getBackCameraWhiteBalance() {
        return getString(backCameraWhiteBalance, null);
    }

    public void setBackCameraFocusMode(String focusMode) {
        putString(backCameraFocusMode, focusMode);
    }

    public String getBackCameraFocusMode() {
        return getString(backCameraFocusMode, null);
    }

    public void setBackCameraAntibanding(String antibanding) {
        putString(backCameraAntibanding, antibanding);
    }

    public String getBackCameraAntibanding() {
        return getString(backCameraAntibanding, null);
    }

    public void setBackCameraSceneMode(String sceneMode) {
        putString(backCameraSceneMode, sceneMode);
    }

    public String getBackCameraSceneMode() {
        return getString(backCameraSceneMode, null);
    }

    public void setBackCameraPreviewFpsMin(int previewFpsMin) {
        putInt(backCameraPreviewFpsMin, previewFpsMin);
    }

    public int getBackCameraPreviewFpsMin() {
        // Returns -1 until a back minimum is saved.
        return getInt(backCameraPreviewFpsMin, -1);
    }

    public void setBackCameraPreviewFpsMax(int previewFpsMax) {
        putInt(backCameraPreviewFpsMax, previewFpsMax);
    }

    public int getBackCameraPreviewFpsMax() {
        // Returns -1 until a back maximum is saved, so an unset pair reads as -1 and -1.
        return getInt(backCameraPreviewFpsMax, -1);
    }

}
