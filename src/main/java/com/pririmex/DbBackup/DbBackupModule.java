/*
 * Copies the app's SQLite database from its private data directory into an EngageBD folder on
 * external storage when JavaScript calls this native module, then reports the outcome with a
 * toast. createDbBackup passes the fixed name PririMex.db to exportDatabse, which copies it to
 * engage_database.db. On API 28 and above it also calls exportWAL and exportSHM for the -wal and
 * -shm companion files. All copies use FileChannel.transferFrom, and the Android context lives in
 * a static field set by the constructor.
 */
package com.pririmex.DbBackup;

import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DbBackupModule extends ReactContextBaseJavaModule {

    /**
     * Static, so every instance shares the context of the most recently constructed module;
     * exportDatabse needs it for the package name and for toasts.
     */
    private static ReactApplicationContext reactContext;

    public DbBackupModule(ReactApplicationContext context){
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, so changing it breaks those callers.
        return "DbBackup";
    }

    @ReactMethod()
    public void createDbBackup() {
        String sourceFileName = "PririMex.db";
        // The name must match a file under the app's databases directory, or exportDatabse finds
        // no source and shows "was not created".
        exportDatabse(sourceFileName);
    }

    public void exportDatabse(String databaseName) {
        try {
            // The result of mkdirs is ignored, so a failed create only shows up as canWrite
            // returning false below.
            File sdCard = new File(Environment.getExternalStorageDirectory() + "/" + "EngageBD");
            File data = Environment.getDataDirectory();

            if (!sdCard.exists()) {
                sdCard.mkdirs();
            }

            if (sdCard.canWrite()) {
                // java.io.File collapses the doubled slashes, so with the data directory /data
                // this resolves to /data/data/, then the package name, then databases/ and
                // databaseName.
                String  currentDBPath= "//data//" + reactContext.getPackageName() + "//databases//"+databaseName+"";
                File currentDB = new File(data, currentDBPath);
                // The backup name is fixed, so every run overwrites the previous
                // engage_database.db.
                File backupDB = new File(sdCard, "engage_database.db");

                if (currentDB.exists()) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(currentDB).getChannel();
                        dst = new FileOutputStream(backupDB).getChannel();
                        dst.transferFrom(src, 0, src.size());
                        // In SQLite write-ahead-log mode recent commits can sit only in the -wal
                        // file, so the companions are copied too. Their errors are caught inside
                        // those methods and never reach the catch below, so the success toast
                        // still shows.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                            exportWAL();
                            exportSHM();
                        }
                    } finally {
                        // Closing in finally releases both handles even when the copy throws; the
                        // exception then goes on to the outer catch.
                        if (src != null) src.close();
                        if (dst != null) dst.close();
                    }
                    Toast.makeText(reactContext, "DB Backup has been created!", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(reactContext, "DB Backup was not created!", Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(reactContext, "DB File can not be written!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            // Any exception ends here and gets the same toast as a missing source file, with the
            // details only in the log.
            Log.d("+++++","Error : "+e);
            Toast.makeText(reactContext, "DB Backup was not created!", Toast.LENGTH_LONG).show();
        }
    }

    public void exportSHM() {
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        File f = new File(String.valueOf(sd) + "/EngageBD");
        if (!f.isDirectory()) {
            boolean mkdir = f.mkdir();
            Log.i("---", "mkdir: " + mkdir);
        }

        // Package and database name are fixed here, so this copies PririMex.db-shm whatever name
        // exportDatabse was given.
        String currentDBPath = "/data/com.pririmex/databases/PririMex.db-shm";
        String backupDBPath = "EngageBD/engage_database.db-shm";
        File currentDB = new File(data , currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        // Clears the older backup first, so a failed copy below leaves no stale -shm beside the
        // new main file.
        backupDB.delete();

        try (FileChannel src = new FileInputStream(currentDB).getChannel();
             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        } catch (Exception e) {
            Log.i("---", "exportshm: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void exportWAL() {
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        File f = new File(String.valueOf(sd) + "/EngageBD");
        if (!f.isDirectory()) {
            boolean mkdir = f.mkdir();
            Log.i("---", "mkdir: " + mkdir);
        }

        // Same fixed path scheme as exportSHM, for the -wal file.
        String currentDBPath = "/data/com.pririmex/databases/PririMex.db-wal";
        String backupDBPath = "EngageBD/engage_database.db-wal";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        backupDB.delete();

        try (FileChannel src = new FileInputStream(currentDB).getChannel();
             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            // try-with-resources closes both channels either way; failures are only logged.
            dst.transferFrom(src, 0, src.size());
        } catch (Exception e) {
            Log.i("---", "exportshm: " + e.getMessage());
            e.printStackTrace();
        }

    }
}
