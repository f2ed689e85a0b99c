// Stand-in for Google Play services location: how often updates are wanted.
package com.google.android.gms.location;

/**
 * No public setters or getters, unlike Play services; the interval is only a package-private
 * field.
 */
public final class LocationRequest {
    /**
     * Time between updates, in milliseconds.
     */
    long interval = 10000;
}
