// Stand-in for the Google Mobile Ads SDK's video controller type (ads/mediation/l hands one out).
package com.google.android.gms.internal;

public class bqp {
}
