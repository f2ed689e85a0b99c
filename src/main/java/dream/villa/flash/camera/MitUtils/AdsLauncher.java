/*
 * Opens store pages through ACTION_VIEW intents built from AppLinks URLs.
 */
package dream.villa.flash.camera.MitUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AdsLauncher {

    /**
     * Opens the store page of the package, in the form of AppLinks.storeUrl.
     */
    public static void launch(Activity activity, String pkg) {
        // Cuts storeUrl just after its first "id=" (the indexOf result plus the three characters
        // of "id=") and appends pkg in place of whatever followed.
        String prefix = AppLinks.storeUrl.substring(0, AppLinks.storeUrl.indexOf("id=") + 3);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + pkg)));
    }

    public static void openMoreApps(Activity activity) {
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException,
        // which propagates to the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.developerUrl)));
    }
}
