// Stand-in for Google Play services location: the fixes delivered in one update.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    /**
     * Package-private, unlike Play services, which builds results with the public
     * LocationResult.create.
     */
    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * The latest fix, or null when there is none.
     */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
