// Stand-in for the Google Mobile Ads SDK's ad slot state: listener, sizes and ad unit id of one slot.
// No ad network is here, so a load answers "no fill" later on the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public final class bqz {
    private AdListener a;
    private AdSize[] b;
    private String c;

    public AdListener b() {
        return a;
    }

    public AdSize c() {
        return b == null || b.length == 0 ? null : b[0];
    }

    public String e() {
        return c;
    }

    public void a(AdListener adListener) {
        a = adListener;
    }

    public void a(AdSize[] adSizes) {
        b = adSizes;
    }

    public void a(String adUnitId) {
        c = adUnitId;
    }

    /**
     * Loads an ad. The listener is read when the answer is delivered, so one set after this call
     * still hears it.
     */
    public void a(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (a != null) {
                    // 3 is "no fill".
                    a.onAdFailedToLoad(3);
                }
            }
        });
    }
}
