/*
 * Keeps the Activity passed to its constructor in a private field.
 */
package dream.villa.flash.camera.MitUtils;

import android.app.Activity;

public class ActivityHolder {
    private Activity activity;

    public ActivityHolder(Activity activity){
        this.activity=activity;
    }
}
