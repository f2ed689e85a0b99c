/*
 * Keeps a single process-wide holder of the device's latest fused location, fed by a callback
 * while updates run. Callers check or request fine-location permission, pass the permission result
 * back through onPermissionResult, which starts updates on a grant, and read getLastLocation when
 * needed. startUpdates and stopUpdates share one callback, so stopping removes the updates started
 * here.
 */
package dream.villa.flash.camera.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

public class LocationHelper {

    private LocationRequest locationRequest;
    private FusedLocationProviderClient client;
    private Location lastLocation;
    private static LocationHelper instance;

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // Overwrites the stored location with the newest one in each result; it stays null
            // until the first result arrives.
            lastLocation = result.getLastLocation();
        }
    };

    private LocationHelper() {
        locationRequest = new LocationRequest();

    }

    public synchronized static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void requestPermission(Activity activity) {
        // Request code 4 must match the check in onPermissionResult, or a grant will not start
        // updates.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
    }

    public void onPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4) {
            for (int i = 0; i < permissions.length; i++) {
                // Starts updates on the first granted fine-location entry; the length check covers
                // a result array shorter than the permission list.
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    startUpdates(context);
                    break;
                }
            }
        }
    }

    public boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void stopUpdates() {
        if (client != null) {
            client.removeLocationUpdates(locationCallback);
        }
    }

    public void startUpdates(Context context) {
        if (hasPermission(context)) {
            if (client == null) {
                // The client is built once from the first context given and reused by later calls.
                client = LocationServices.getFusedLocationProviderClient(context);
            }
            client.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
