/*
 * Turns a local "location-event" broadcast into one high-accuracy location fix and delivers it to
 * JavaScript as an onLocationTrigger event. The constructor registers a receiver that calls
 * onTrigger with no earlier fix. onTrigger asks SmartLocation for a single fix with navigation
 * settings and, while accuracy is 50 m or worse, requests another, passing the last fix along for
 * comparison. sendEvent packs the chosen fix and the current time into a map and emits it through
 * the static context.
 */
package com.pririmex.LocationModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationModule extends ReactContextBaseJavaModule {

    private static ReactApplicationContext reactContext;
    /**
     * The receiver ignores the intent's extras, so a Status of "1" or "0" both start a fix.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTrigger(null,0);
        }
    };

    public LocationModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // Local broadcasts stay inside the app's process; any sender there using the action
        // "location-event", including the tracking service, triggers a fix.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("location-event"));
    }

    public static String getCurrentDateTime(String dateFormat) {
        Date c = Calendar.getInstance().getTime();
        Log.i("++++", "getAppVersion: "+new SimpleDateFormat(dateFormat, Locale.getDefault()).format(c));
        // Formats the instant read above with the default locale, so the log and the returned
        // string show the same time.
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(c);
    }

    private void send(ReactContext reactContext, WritableMap params) {
        if (reactContext.hasActiveCatalystInstance()) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_LISTENER_KEY, params);
        }
    }

    public static final String EVENT_LISTENER_KEY = "onLocationTrigger";

    @Override
    public String getName() {
        return "MyLocationService";
    }

    /**
     * location is the fix from the previous round (null on the first call), and attempts counts
     * retries starting at 0.
     */
    public void onTrigger(final Location location, final int attempts) {

        Log.i("Getting Android", ": Broadcast");
        SmartLocation.with(getReactApplicationContext())
                .location()
                .oneFix()
                .config(LocationParams.NAVIGATION)
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location loc) {

                        // Retry up to 5 times while the fix is less accurate than 50 m
                        if (loc.getAccuracy() >= 50 && attempts != 5) {
                            onTrigger(loc, attempts + 1);
                        }

                        // Example: attempt 0 reports 80 m, so onTrigger(loc, 1) runs and nothing
                        // is sent; attempt 1 reports 30 m and is sent. At attempts 5 a fix is sent
                        // whatever its accuracy.
                        if (loc.getAccuracy() < 50 || attempts == 5) {
                            // Accuracy is a radius in metres, so the smaller value wins; on a tie
                            // the newer fix is sent.
                            if (location != null && location.getAccuracy() < loc.getAccuracy())
                                sendEvent(location, attempts);
                            else
                                sendEvent(loc, attempts);
                        }

                    }
                });
    }

    /**
     * Uses the static context, not the instance's, and sends nothing while no JavaScript instance
     * is active.
     */
    public void sendEvent(Location loc, int attempts){
        WritableMap params = Arguments.createMap();
        params.putDouble("Latitude", loc.getLatitude());
        params.putDouble("Longitude", loc.getLongitude());
        params.putDouble("Accuracy", loc.getAccuracy());
        // The timestamp is taken when the event is built, not from the fix itself.
        params.putString("Time", getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));

        if (LocationModule.reactContext.hasActiveCatalystInstance()) {
            LocationModule.reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_LISTENER_KEY, params);
        }
    }

    @ReactMethod
    public void startLocationUpdates() {
        Intent intent = new Intent("location-event");
        intent.putExtra("Status", "1");
        // Start and stop broadcast the same action and differ only in the Status extra.
        LocalBroadcastManager.getInstance(reactContext).sendBroadcast(intent);
    }

    @ReactMethod
    public void stopLocationUpdates() {
        Intent intent = new Intent("location-event");
        intent.putExtra("Status", "0");
        LocalBroadcastManager.getInstance(reactContext).sendBroadcast(intent);
    }
}
