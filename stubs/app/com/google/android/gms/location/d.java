// Stand-in for Google Play services location: the callback that receives location updates.
package com.google.android.gms.location;

public abstract class d {

    public abstract void a(LocationResult result);
}
