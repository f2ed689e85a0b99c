/*
 * Answers two questions for the ad code: whether ads are on, according to the isAdVisible boolean
 * resource, and whether the active network is connected.
 */
package dream.villa.flash.camera.MitUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dream.villa.flash.camera.MitUtils.AdsGridServiceUtils.AppController;
import dream.villa.flash.camera.R;

/**
 * Reads through AppController's context, so AppController must be the running Application.
 */
public class AdsSettings {

    public static boolean isAdsEnabled() {
        // A resource value, so it can differ only by build or resource qualifier, not while the
        // app runs.
        return AppController.getInstance().getResources().getBoolean(R.bool.isAdVisible);
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
