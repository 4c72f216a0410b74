/*
 * Starts the UpdateLocationService in the foreground each time this React activity is created.
 */
package com.pririmex;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.pririmex.LocationModule.UpdateLocationService;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 26 the started service must call startForeground promptly, or the system stops
        // the app.
        ContextCompat.startForegroundService(this, new Intent(this, UpdateLocationService.class));
    }
}
