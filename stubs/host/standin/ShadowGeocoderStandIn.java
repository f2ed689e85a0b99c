/*
 * Stand-in for the device's geocoder (android.location.Geocoder), a network service that is not
 * here, as a Robolectric shadow listed in src/test/resources/robolectric.properties so it is in
 * place for every test and the start. Robolectric's own geocoder answers only on a Geocoder object
 * a caller filled; this one names the place after the coordinates it is given.
 */
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoderStandIn {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Place at " + latitude);
        address.setAddressLine(1, String.valueOf(longitude));
        return Collections.singletonList(address);
    }
}
