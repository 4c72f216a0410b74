/*
 * Tests DbBackupModule and LocationModule as the React host reaches them, plus the service start
 * in MainActivity. A backup must match the app database byte for byte and keep a row written in
 * WAL mode. A missing database must give the failure toast. Fixes must yield one event: the first
 * accurate fix, or after five inaccurate ones the better of the last two.
 */
package com.pririmex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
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
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {

    @Test
    public void dbBackupCopiesTheAppDatabase() throws Exception {
        File database = ReactHost.createAppDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // With WAL on, the Sylhet row may sit in a -wal file beside PririMex.db rather than in the
        // main file.
        db.enableWriteAheadLogging();
        db.execSQL("INSERT INTO visit VALUES ('Sylhet')");

        ((DbBackupModule) new ReactHost().modules.get("DbBackup")).createDbBackup();

        assertEquals("DB Backup has been created!", ShadowToast.getTextOfLatestToast());
        File backup = new File(Environment.getExternalStorageDirectory(), "EngageBD/engage_database.db");
        assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(backup.toPath()));
        db.close();
        // Two rows from createAppDatabase plus Sylhet give 3.
        assertEquals(3, DatabaseUtils.queryNumEntries(SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READWRITE), "visit"));
    }

    @Test
    public void dbBackupWithoutDatabaseSaysSo() {
        // Creating the database and then deleting it leaves the path with no file.
        ReactHost.createAppDatabase().delete();
        ((DbBackupModule) new ReactHost().modules.get("DbBackup")).createDbBackup();
        assertEquals("DB Backup was not created!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accurateFixGivesOneEvent() {
        ReactHost host = new ReactHost();
        ((LocationModule) host.modules.get("MyLocationService")).startLocationUpdates();
        // Runs whatever startLocationUpdates queued on the main looper before any fix arrives.
        ReactHost.idle();
        ReactHost.fix(23.7, 90.4, 12);
        // A second, better fix after the first event adds no event.
        ReactHost.fix(23.8, 90.5, 5);

        assertEquals(1, host.events.size());
        Map<String, Object> event = host.events.get(0);
        assertEquals(23.7, event.get("Latitude"));
        assertEquals(90.4, event.get("Longitude"));
        // Accuracy is a float in Location, but this compares objects, so it must arrive as the
        // Double 12.0.
        assertEquals(12.0, event.get("Accuracy"));
        assertTrue(((String) event.get("Time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void inaccurateFixesAreAskedAgainThenTheBetterOfTheLastTwoIsSent() {
        ReactHost host = new ReactHost();
        ((LocationModule) host.modules.get("MyLocationService")).startLocationUpdates();
        ReactHost.idle();
        for (int i = 0; i < 5; i++) {
            // Fix i has latitude i and accuracy 100 - 10i, so the accuracies are 100, 90, 80, 70,
            // 60, and none of them yields an event.
            ReactHost.fix(i, i, 100 - 10 * i);
        }
        assertEquals(0, host.events.size());
        ReactHost.fix(9, 9, 65);

        assertEquals(1, host.events.size());
        assertEquals(4.0, host.events.get(0).get("Latitude"));
        // 65 loses to the earlier 60 (smaller is better), so latitude 4 and accuracy 60 are sent.
        assertEquals(60.0, host.events.get(0).get("Accuracy"));
    }

    @Test
    public void mainActivityStartsTheTrackingService() {
        // create alone is enough, because the service starts in onCreate.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(UpdateLocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
