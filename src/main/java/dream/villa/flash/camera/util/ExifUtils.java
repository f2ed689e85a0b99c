package dream.villa.flash.camera.util;

import android.content.Context;
import android.location.Location;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifUtils {
    public static String readLocationName(Context context, File imageFile) {
        try {
            ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
            String latitude = exifInterface.getAttribute("GPSLatitudeRef");
            String longitude = exifInterface.getAttribute("GPSLongitudeRef");
            if (latitude != null && longitude != null) {
                try {
                    return AddressLookup.reverseGeocode(context, Double.parseDouble(latitude), Double.parseDouble(longitude));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return "";
    }

    public static void writeGpsLocation(File imageFile, Location location) {
        if (imageFile != null && location != null) {
            try {
                ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
                exifInterface.setAttribute("GPSLatitudeRef", String.valueOf(location.getLatitude()));
                exifInterface.setAttribute("GPSLongitudeRef", String.valueOf(location.getLongitude()));
                exifInterface.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
