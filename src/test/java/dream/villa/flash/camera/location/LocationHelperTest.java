/*
 * Checks under Robolectric that LocationHelper keeps fixes only while its updates run and only
 * once fine-location permission is held. Each test starts with TestSupport.freshProcess() and the
 * instance from getInstance. It then drives the helper through startUpdates, stopUpdates and
 * onPermissionResult, feeds GPS fixes through simulate, and reads the outcome from
 * getLastLocation.
 */
package dream.villa.flash.camera.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import dream.villa.flash.camera.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * The Robolectric application serves both as the context handed to the helper and, through its
     * shadow, as the place where permissions are granted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationHelper helper;

    @Before
    public void freshHelper() {
        TestSupport.freshProcess();
        helper = LocationHelper.getInstance();
    }

    @Test
    public void fixesArriveWhileUpdatesAreOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        helper.startUpdates(app);
        simulate(52.52, 13.405);
        // A delta of 0 demands exactly the coordinates that were simulated, so the helper must
        // keep the fix unaltered.
        assertEquals(52.52, helper.getLastLocation().getLatitude(), 0);
        assertEquals(13.405, helper.getLastLocation().getLongitude(), 0);

        helper.stopUpdates();
        // Past the request's 10 s interval, when the next fix would be due
        TestSupport.idleFor(11000);
        simulate(48.85, 2.35);
        // Since the wait puts the second fix past the interval, only the stopped updates can
        // explain why the first fix is still the one kept.
        assertEquals(52.52, helper.getLastLocation().getLatitude(), 0);
    }

    @Test
    public void withoutPermissionUpdatesStartOnlyOnceItIsGranted() {
        helper.startUpdates(app);
        simulate(52.52, 13.405);
        // No permission has been granted yet, so this first fix must not be recorded.
        assertNull(helper.getLastLocation());

        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(fine);
        // The shadow grant comes first, then the helper is told the result (request code 4, fine
        // location granted); the next fix is expected to get through.
        helper.onPermissionResult(app, 4, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        simulate(48.85, 2.35);
        assertEquals(48.85, helper.getLastLocation().getLatitude(), 0);
    }

    private void simulate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The 100 ms idle gives the delivery queued for the listener's looper time to run before
        // the caller asserts.
        TestSupport.idleFor(100);
    }
}
