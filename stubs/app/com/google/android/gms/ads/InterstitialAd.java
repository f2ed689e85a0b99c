// Stand-in for the Google Mobile Ads SDK's full-screen ad: no ad network is here, so it is never
// loaded and showing it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.bqz;

public final class InterstitialAd {
    private final bqz a = new bqz();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        a.a(adUnitId);
    }

    public void loadAd(AdRequest adRequest) {
        a.a(adRequest);
    }

    public void setAdListener(AdListener adListener) {
        a.a(adListener);
    }

    /**
     * Whether an ad is loaded and ready to show.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows the loaded ad.
     */
    public void show() {
    }
}
