/*
 * Turns a latitude/longitude pair into one display string using the platform Geocoder with the
 * default locale. It asks for at most one result and joins that result's address lines with
 * commas. No result or an IOException gives an empty string.
 */
package dream.villa.flash.camera.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressLookup {

	
	public static String reverseGeocode(Context context,double lat,double lng){
		List<Address> addresses = null;
	    Geocoder geocoder;
	    geocoder = new Geocoder(context, Locale.getDefault());
	    try {
			addresses = geocoder.getFromLocation(lat, lng, 1);
			// If the reverse geocode returned an address
	        if (addresses != null && addresses.size() > 0) {
	            // Get the first address
	            Address address = addresses.get(0);
	            String addressText = "";
	                // Indexes run from 0 through getMaxAddressLineIndex inclusive, and a separator
	                // goes only before the second and later lines, e.g. two lines give "a, b".
	                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
	                	if (i > 0)
	                		addressText += ", ";
	                	addressText += address.getAddressLine(i);
	                }
	            return addressText;
	            }
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return "";
	}
}
