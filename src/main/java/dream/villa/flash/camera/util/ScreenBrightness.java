/*
 * Sets one activity window's brightness by reading its layout attributes, changing
 * screenBrightness and writing them back with setAttributes.
 */
package dream.villa.flash.camera.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ScreenBrightness {

	public static void setScreenBrightness(Activity activity, float brightness) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = brightness;
		window.setAttributes(lp);
	}
}
