/*
 * Runs the whole app flow once and prints each step. It seeds the settings and the app database,
 * starts MainActivity and the service it launches, and makes a backup. Then it feeds location
 * fixes and waits for LocationTaskService to start.
 */
package com.pririmex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.pririmex.DbBackup.DbBackupModule;
import com.pririmex.LocationModule.LocationModule;
import com.pririmex.LocationModule.UpdateLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

// Not part of the test run; start it with: mvn -q test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ReactHost.storeSettings("3", ReactHost.endTimeAhead(), "1");
        ReactHost.createAppDatabase();

        Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService removes the intent it returns, so the later wait sees only
        // services started after this one.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        System.out.println("MainActivity started " + serviceIntent.getComponent().getShortClassName());
        // Built from the activity's own intent; startCommand(0, 1) passes flags 0 and start id 1.
        UpdateLocationService service = Robolectric.buildService(UpdateLocationService.class, serviceIntent)
                .create().startCommand(0, 1).get();
        System.out.println("Notification: " + shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());

        ReactHost host = new ReactHost();
        ((DbBackupModule) host.modules.get("DbBackup")).createDbBackup();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // File.length gives 0 when the backup file is missing.
        System.out.println("Backup: " + new File(Environment.getExternalStorageDirectory(), "EngageBD/engage_database.db").length() + " bytes");

        ((LocationModule) host.modules.get("MyLocationService")).startLocationUpdates();
        ReactHost.idle();
        ReactHost.fix(23.8103, 90.4125, 75);
        ReactHost.fix(23.8105, 90.4121, 18);

        // A one-element array lets the lambda hand out the intent it polled, since a lambda cannot
        // assign a captured local.
        Intent[] task = new Intent[1];
        // If nothing starts within 10 s, task[0] stays null and the next line throws.
        ReactHost.waitFor(() -> (task[0] = shadowOf(app).getNextStartedService()) != null, 10000);
        System.out.println("LocationTaskService started, Time " + task[0].getStringExtra("Time"));
        ReactHost.fix(22.8456, 89.5403, 9);
    }
}
