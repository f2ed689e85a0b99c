/*
 * Exposes a bqp video controller through getVideoController.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.bqp;

public interface l {
    bqp getVideoController();
}
