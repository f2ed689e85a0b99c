// Stand-in for Google Play services location: the callback that receives location updates.
package com.google.android.gms.location;

public abstract class LocationCallback {

    /**
     * Abstract here; Play services gives it an empty default body.
     */
    public abstract void onLocationResult(LocationResult result);
}
