// Stand-in for the Google Mobile Ads SDK's full-screen ad: no ad network is here, so it is never
// loaded and showing it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.AdSlot;

public final class InterstitialAd {
    private final AdSlot adSlot = new AdSlot();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        adSlot.setAdUnitId(adUnitId);
    }

    public void loadAd(AdRequest adRequest) {
        // Loading only queues AdSlot's no-fill answer to the listener; isLoaded stays false
        // regardless.
        adSlot.loadAd(adRequest);
    }

    public void setAdListener(AdListener adListener) {
        adSlot.setAdListener(adListener);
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
