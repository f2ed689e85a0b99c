/*
 * Checks under Robolectric that ExifUtils.writeGpsLocation stores a fix in a saved photo's Exif
 * GPS tags, and that readLocationName turns those tags back into a place string, or into an empty
 * string when no fix was written. Each test saves a photo with TestSupport.savePhoto and writes to
 * it. It then reads the file back through a new ExifInterface built from the file's bytes.
 */
package dream.villa.flash.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import dream.villa.flash.camera.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ExifUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fixIsWrittenIntoThePhotoAndLookedUp() throws Exception {
        File photo = TestSupport.savePhoto("IMG_20240101_120000.jpg");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8568);
        fix.setLongitude(-151.2153);

        ExifUtils.writeGpsLocation(photo, fix);

        // The coordinates in their own tags, the hemispheres in the reference tags
        ExifInterface exif = exif(photo);
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // getLatLong applies the reference tags, so the signs come back negative; the 1e-5
        // tolerance covers the float array and the rational form the tags are stored in.
        assertEquals(-33.8568, latLong[0], 1e-5);
        assertEquals(-151.2153, latLong[1], 1e-5);
        // The width still reading 64 shows that writing the GPS tags kept the photo's other tags.
        assertEquals(64, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        // The expected text is built from the stored floats widened to double, so readLocationName
        // must format those stored values rather than the exact numbers of the fix passed in.
        assertEquals("Place at " + (double) latLong[0] + ", " + (double) latLong[1], ExifUtils.readLocationName(app, photo));
    }

    @Test
    public void withoutAFixThePhotoKeepsNoPlace() throws Exception {
        File photo = TestSupport.savePhoto("IMG_20240101_120001.jpg");

        // A null fix is accepted and leaves every GPS tag unset.
        ExifUtils.writeGpsLocation(photo, null);

        assertNull(exif(photo).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        // With no GPS tags the name is the empty string, not null.
        assertEquals("", ExifUtils.readLocationName(app, photo));
    }

    private static ExifInterface exif(File photo) throws Exception {
        // Reading the whole file into memory gives an ExifInterface over a stream, separate from
        // the file that ExifUtils wrote.
        return new ExifInterface(new ByteArrayInputStream(Files.readAllBytes(photo.toPath())));
    }
}
