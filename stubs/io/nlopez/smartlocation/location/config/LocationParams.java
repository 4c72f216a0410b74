// Replacement for SmartLocation's LocationParams (the library is not served): which provider to ask.
package io.nlopez.smartlocation.location.config;

import android.location.LocationManager;

public class LocationParams {
    public static final LocationParams NAVIGATION = new LocationParams(LocationManager.GPS_PROVIDER);

    private final String provider;

    private LocationParams(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
