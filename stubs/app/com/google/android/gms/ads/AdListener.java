// Stand-in for the Google Mobile Ads SDK's ad listener: screens override the events they want.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * An ad was loaded.
     */
    public void onAdLoaded() {
    }

    /**
     * No ad was loaded; errorCode 3 is "no fill".
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
