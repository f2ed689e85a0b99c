/*
 * Holds three public static strings: the app's store page address, the developer page address, and
 * a share message that contains the store address.
 */
package dream.villa.flash.camera.MitUtils;

public class AppLinks {
    public static String storeUrl="https://play.google.com/store/apps/details?id=com.example.flashcamera";
    public static String developerUrl="https://play.google.com/store/apps/developer?id=Sample+Studio";
    public static String shareMessage="Created via - https://play.google.com/store/apps/details?id=com.example.flashcamera";
}
