/*
 * Loads the native MakSekure library when the class initializes; MitAdsService is implemented
 * there, and callers use its result as the ad server's base URL.
 */
package dream.villa.flash.camera.MitUtils;

import android.content.Context;

public class LoadMakSekure {
  	Context context;

	public LoadMakSekure(Context context) {
		this.context=context;
	}
	
	static {
		System.loadLibrary("MakSekure");
	}

	 public native String MitAdsService();
}
