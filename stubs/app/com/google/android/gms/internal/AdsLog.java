// Stand-in for the Google Mobile Ads SDK's logger.
package com.google.android.gms.internal;

import android.util.Log;

public final class AdsLog {

    public static void error(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
