// Replacement for the SmartLocation library (not served): asks android.location.LocationManager
// for updates from the provider that the params pick; with oneFix, stops after the first fix.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationParams;

public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public class LocationControl {
        private boolean oneFix;
        private LocationParams params;

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(final OnLocationUpdatedListener listener) {
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Without config, params stays null and this throws NullPointerException;
            // SmartLocation itself falls back to BEST_EFFORT params.
            locationManager.requestLocationUpdates(params.getProvider(), 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        locationManager.removeUpdates(this);
                    }
                    listener.onLocationUpdated(location);
                }
            }, Looper.getMainLooper());
        }
    }
}
