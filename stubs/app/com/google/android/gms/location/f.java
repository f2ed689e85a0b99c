// Stand-in for Google Play services location: the entry point that gives a location client.
package com.google.android.gms.location;

import android.content.Context;

public final class f {

    public static b a(Context context) {
        return new b(context);
    }
}
