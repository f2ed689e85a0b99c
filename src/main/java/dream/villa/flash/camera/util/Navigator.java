/*
 * Starts the app's screens through explicit intents, each carrying a boolean remove_ads extra and,
 * for screens that show a file, its path under the key path. Pictures go to PictureActivity or
 * GalleryPictureActivity and videos to VideoActivity or GalleryVideoActivity, so the receiving
 * screen depends on which method a caller picks, not on the path. Every method takes an Activity,
 * since each starts the next screen from it.
 */
package dream.villa.flash.camera.util;

import android.app.Activity;
import android.content.Intent;

import dream.villa.flash.camera.activity.EditActivity;
import dream.villa.flash.camera.activity.GalleryActivity;
import dream.villa.flash.camera.activity.GalleryPictureActivity;
import dream.villa.flash.camera.activity.GalleryVideoActivity;
import dream.villa.flash.camera.activity.InfoActivity;
import dream.villa.flash.camera.activity.PictureActivity;
import dream.villa.flash.camera.activity.VideoActivity;

public class Navigator {
    public static void openVideo(Activity context, String filename, boolean removeAds) {
        Intent intent = new Intent(context, VideoActivity.class);
        // Nothing checks filename, so a null path is passed along as a null extra.
        intent.putExtra("path", filename);
        intent.putExtra("remove_ads", removeAds);
        context.startActivity(intent);
    }

    public static void openPictureDirect(Activity context, String filename, boolean removeAds) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("path", filename);
        // This extra, keyed true, is the only difference from the intent openPictureView builds.
        intent.putExtra("true", true);
        intent.putExtra("remove_ads", removeAds);
        context.startActivity(intent);
    }

    public static void openPictureView(Activity context, String filename, boolean removeAds) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("path", filename);
        intent.putExtra("remove_ads", removeAds);
        context.startActivity(intent);
    }

    public static void openVideoGallery(Activity context, String filename, boolean removeAds) {
        // Sends the path to GalleryVideoActivity, while openVideo sends it to VideoActivity.
        Intent intent = new Intent(context, GalleryVideoActivity.class);
        intent.putExtra("path", filename);
        intent.putExtra("remove_ads", removeAds);
        context.startActivity(intent);
    }

    public static void openInfoForResult(Activity context, boolean removeAds, int requestCode) {
        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra("remove_ads", removeAds);
        // The caller's onActivityResult receives the result under the requestCode passed in.
        context.startActivityForResult(intent, requestCode);
    }

    public static void openGallery(Activity context, boolean removeAds) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("remove_ads", removeAds);
        context.startActivity(intent);
    }

    public static void openPicture(Activity context, String filename, boolean removeAds) {
        Intent intent = new Intent(context, GalleryPictureActivity.class);
        intent.putExtra("path", filename);
        intent.putExtra("remove_ads", removeAds);
        context.startActivity(intent);
    }

    public static void openEdit(Activity context, String path, boolean removeAds) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("remove_ads", removeAds);
        context.startActivity(intent);
    }
}
