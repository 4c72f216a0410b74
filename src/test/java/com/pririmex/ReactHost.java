/*
 * Each instance wraps the Robolectric application in a ReactApplicationContext. It attaches a fake
 * CatalystInstance whose only JS module is one emitter lambda, and builds the modules of
 * PririMexPackage keyed by name. The emitter prints every event and keeps the onLocationTrigger
 * payloads in events. Static helpers seed the AsyncStorage settings, make the app database, inject
 * GPS fixes and drive the main looper. Tests therefore store settings before starting the service,
 * and call idle or fix after starting location updates.
 */
package com.pririmex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tracking.DatabaseHelper;

// Plays the React Native host and its JS side for the tests and the example.
public class ReactHost {
    public final List<WritableMap> events = new ArrayList<>();
    public final Map<String, NativeModule> modules = new HashMap<>();

    public ReactHost() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        RCTDeviceEventEmitter emitter = (eventName, data) -> {
            System.out.println("JS got " + eventName + ": " + data);
            if (eventName.equals("onLocationTrigger")) {
                // Any payload that is not a WritableMap throws ClassCastException here.
                events.add((WritableMap) data);
            }
        };
        context.initializeWithInstance(new CatalystInstance() {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                // Every JS module request gets the emitter; a class other than
                // RCTDeviceEventEmitter or one of its parents throws ClassCastException.
                return jsInterface.cast(emitter);
            }
        });
        for (NativeModule module : new PririMexPackage().createNativeModules(context)) {
            // A later module with the same name replaces an earlier one.
            modules.put(module.getName(), module);
        }
    }

    // Writes the tracking settings as AsyncStorage does: strings in catalystLocalStorage.
    public static void storeSettings(String interval, String endTime, String allowTracking) {
        String[] keys = {"TrackingInterval", "TrackingEndTime", "AllowTracking"};
        String[] values = {interval, endTime, allowTracking};
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int i = 0; i < keys.length; i++) {
            // INSERT OR REPLACE on the key column overwrites any value stored before.
            db.execSQL("INSERT OR REPLACE INTO catalystLocalStorage VALUES (?, ?)", new Object[]{keys[i], values[i]});
        }
    }

    public static File createAppDatabase() {
        File database = new File(Environment.getDataDirectory(), "data/com.pririmex/databases/PririMex.db");
        database.getParentFile().mkdirs();
        // Deleting any earlier file means each call starts with exactly the two rows below.
        database.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database, null);
        db.execSQL("CREATE TABLE visit (name TEXT)");
        db.execSQL("INSERT INTO visit VALUES ('Dhaka'), ('Khulna')");
        // Closed so that all writes are in the file before a backup copies it.
        db.close();
        return database;
    }

    // An end time still ahead when the next hour begins, in the service's own "k:mm" hours.
    public static String endTimeAhead() {
        // At 14:30, k gives 14, so this returns 16:00.
        return (Integer.parseInt(new SimpleDateFormat("k").format(new Date())) + 2) + ":00";
    }

    public static void fix(double latitude, double longitude, float accuracy) {
        // Uses the GPS provider, which the NAVIGATION params of the SmartLocation stub ask for.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Idling delivers the callbacks that the simulated fix posted to the main looper.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds or the time is up.
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Checks about every 20 ms of real time; with millis of 0 or less it returns false without
        // checking.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
