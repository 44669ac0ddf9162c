package com.dalmelia.learn.loginmodule;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/** Answers Geocoder's address look-ups with the addresses set here, as the platform's geocoding service would. */
@Implements(Geocoder.class)
public class GeocoderShadow {

    public static List<Address> addresses = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
