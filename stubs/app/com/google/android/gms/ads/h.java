// Stand-in for a Google Mobile Ads SDK type the mediation mapper (ads/mediation/f) only stores and hands back.
package com.google.android.gms.ads;

public class h {
}
