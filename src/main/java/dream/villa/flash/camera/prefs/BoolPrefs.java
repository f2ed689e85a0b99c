/*
 * Reads and writes boolean flags in the app's default SharedPreferences, which is separate from
 * the "prefs" file CameraSettings uses. putBool commits synchronously and returns the value it was
 * given, so a caller can store and use a flag in one expression.
 */
package dream.villa.flash.camera.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BoolPrefs {

    public static String faceDetectionKey = "pref_face_detection_bool";
    public static String locationKey = "pref_location_bool";
    public static String screenFlashKey = "pref_screen_flash_bool";


    public static boolean putBool(Context context, String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return value;
    }

    /**
     * Returns defaultValue when the key has never been stored.
     */
    public static boolean getBool(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defaultValue);
    }

}
