/*
 * Gives React Native one DbBackupModule and one LocationModule, both built on the given context.
 */
package com.pririmex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.pririmex.DbBackup.DbBackupModule;
import com.pririmex.LocationModule.LocationModule;

import java.util.Arrays;
import java.util.List;

// Hands the app's native modules to the React Native host.
public class PririMexPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Makes new module objects on each call. ReactHost keys them by getName, so the tests
        // reach them as DbBackup and MyLocationService.
        return Arrays.asList(new DbBackupModule(reactContext), new LocationModule(reactContext));
    }
}
