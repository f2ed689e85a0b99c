/*
 * Reads and writes GPS position in an image file's EXIF tags through ExifInterface. One method
 * turns a stored latitude and longitude into a name via AddressLookup.reverseGeocode; the other
 * writes a Location's coordinates into the file.
 */
package dream.villa.flash.camera.util;

import android.content.Context;
import android.location.Location;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifUtils {
    /**
     * Returns an empty string when the file cannot be read, when it has no GPS tags, or when the
     * lookup throws NumberFormatException.
     */
    public static String readLocationName(Context context, File imageFile) {
        try {
            ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
            float[] latLong = new float[2];
            if (exifInterface.getLatLong(latLong)) {
                try {
                    return AddressLookup.reverseGeocode(context, latLong[0], latLong[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void writeGpsLocation(File imageFile, Location location) {
        if (imageFile != null && location != null) {
            try {
                ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
                // Degrees as a rational with minutes and seconds 0, and the hemisphere in the
                // reference tag.
                exifInterface.setAttribute("GPSLatitude", Math.round(Math.abs(location.getLatitude()) * 10000000) + "/10000000,0/1,0/1");
                exifInterface.setAttribute("GPSLatitudeRef", location.getLatitude() < 0 ? "S" : "N");
                // For example, longitude -73.9855 becomes "739855000/10000000,0/1,0/1" with
                // reference "W".
                exifInterface.setAttribute("GPSLongitude", Math.round(Math.abs(location.getLongitude()) * 10000000) + "/10000000,0/1,0/1");
                exifInterface.setAttribute("GPSLongitudeRef", location.getLongitude() < 0 ? "W" : "E");
                // saveAttributes writes the tags back into the file; an IOException leaves them
                // unwritten and is only printed.
                exifInterface.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
