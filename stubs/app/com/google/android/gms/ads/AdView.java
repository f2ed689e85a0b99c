// Stand-in for the Google Mobile Ads SDK's banner view: no ad network is here, so every load answers
// "no fill" to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.internal.AdSlot;

public class AdView extends FrameLayout {
    private final AdSlot adSlot = new AdSlot();

    public AdView(Context context) {
        super(context);
    }

    /**
     * Attributes reach only FrameLayout; the SDK's AdView also reads its ad size and unit id from
     * them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        adSlot.loadAd(adRequest);
    }

    public void setAdListener(AdListener adListener) {
        adSlot.setAdListener(adListener);
    }
}
