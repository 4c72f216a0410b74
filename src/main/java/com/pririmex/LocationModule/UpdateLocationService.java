/*
 * Foreground service that repeatedly triggers location capture while the user's tracking settings
 * allow it. onStartCommand takes a partial wake lock, shows the location notification, and starts
 * a polling timer that rereads the settings from the catalystLocalStorage table each interval
 * until AllowTracking is 1. It then calls startTracking and cancels that timer. startTracking runs
 * a second timer whose ticks, before the configured end time, start LocationTaskService with a
 * timestamp and broadcast "location-event" locally. Both timers post work to a Handler created in
 * onStartCommand, so startTracking must not run before it.
 */
package com.pririmex.LocationModule;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.HeadlessJsTaskService;
import com.pririmex.MainActivity;
import com.pririmex.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tracking.DatabaseHelper;
import tracking.LocationTaskService;
import tracking.TrackingSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateLocationService extends Service {
    Timer timer;
    /**
     * Milliseconds before either timer's first tick.
     */
    public int initialDelay = 1000;
    public int defaultDelay = 2000;;
    Handler handler;
    TimerTask timerTask;
    Context context;
    Timer trackingTimer;
    /**
     * Acquired once in onStartCommand, guarded by a null check so repeated start commands do not
     * acquire it again, and released in onDestroy.
     */
    PowerManager.WakeLock wakeLock;
    String tag = "UpdateLocationService";

    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must state its mutability, so this branch passes
        // FLAG_MUTABLE; older releases take 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26; the builder below must use the same "EngageChannelId".
            // Creating an existing channel again has no effect.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("EngageChannelId", "Engage", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, "EngageChannelId")
                .setContentTitle("Engage is running")
                .setContentText("Engage is using background location for your better visiblity during the field")
                .setSmallIcon(R.mipmap.ic_engage)
                .setContentIntent(pendingIntent)
                .setTicker("This is ticker")
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above the service declares the location type; the notification id must
            // be non-zero for startForeground.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a Timer that the polling task already cancelled has no further effect.
        timer.cancel();
        timer = null;
        if (trackingTimer != null) {
            trackingTimer.cancel();
        }
        wakeLock.release();
        System.out.println("--Service is Destroyed...");
    }


        /**
         * Runs on the handler's thread from the polling task once AllowTracking is 1; handler must
         * already be set by onStartCommand.
         */
        public void startTracking() {
            trackingTimer = new Timer();

            // The interval is read only here, so later changes to TrackingInterval do not change
            // this timer's period, while each tick rereads AllowTracking and TrackingEndTime.
            TrackingSettings dataModel = readTrackingSettings();
            if (dataModel.getTrackingInterval() == 0) {
                // Timer.schedule rejects a period of zero, so a stored 0 becomes 240 s.
                dataModel.setTrackingInterval(240);
            }

            Log.i("AGAI", "Service-: getlocation " + formatTime("k:mm"));
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i("AGAI", "timer " + formatTime("k:mm"));
                    // Moves the work off the Timer thread onto the main thread, where
                    // onStartCommand created the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            TrackingSettings dataModel = readTrackingSettings();
                            Context cx = getApplicationContext();
                            if (dataModel.getAllowTracking() == 1) {
                                // "k" gives the hour as 1 to 24, so just after midnight the hour
                                // reads 24 and counts as past any end time. TrackingEndTime must
                                // hold hours and minutes split by a colon, as in 21:00.
                                String arrVal[] = formatTime("k:mm").split(":");
                                String arrTime[] = dataModel.getTrackingEndTime().split(":");
                                Log.i("AGAI", "Service-: Allow " + formatTime("k:mm"));
                                Log.i("AGAI", "current and end time " + formatTime("k:mm") + dataModel.getTrackingEndTime());
                                arrTime = dataModel.getTrackingEndTime().split(":");
                                Log.i("AGAI", "comparison time " + Integer.parseInt(arrVal[0]) + Integer.parseInt(arrTime[0]) + Integer.parseInt(arrVal[1]) + Integer.parseInt(arrTime[1]));
                                Log.i("AGAI", "comparison time " + arrVal[0] + " " + arrTime);
                                // Only track until the configured end time of the day
                                if (Integer.parseInt(arrVal[0]) <= Integer.parseInt(arrTime[0])) {
                                    // Example with end 21:00: at 20:59 hour 20 is below 21 and
                                    // tracking runs. At 21:05 the hours match and 5 >= 0, so the
                                    // tick returns without starting or broadcasting anything. At
                                    // 22:10 the hour is past and the else branch runs.
                                    if (Integer.parseInt(arrVal[0]) == Integer.parseInt(arrTime[0])) {
                                        if (Integer.parseInt(arrVal[1]) >= Integer.parseInt(arrTime[1])) {
                                            return;
                                        }
                                    }
                                    Log.i("AGAI", "Service-: if " + formatTime("k:mm"));
                                    Intent intent = new Intent(cx, LocationTaskService.class);
                                    intent.putExtra("Time", formatTime("yyyy-MM-dd HH:mm:ss"));
                                    cx.startService(intent);
                                    // Holds the headless JS wake lock so the device stays awake
                                    // while the started task runs.
                                    HeadlessJsTaskService.acquireWakeLockNow(cx);
                                    Intent in = new Intent("location-event");
                                    // LocationModule's receiver turns this local broadcast into a
                                    // location fix.
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
                                } else {
                                    Log.i("AGAI", "Service-: else " + formatTime("k:mm"));
                                    // Past the end hour the action goes out both system-wide and
                                    // locally, so LocationModule still requests a fix on these
                                    // ticks.
                                    sendBroadcast(new Intent("location-event"));
                                    Intent in = new Intent("location-event");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
                                }
                            }
                        }
                    });

                }

            };

            // The period is in milliseconds: an interval of 240 gives a tick every 240000 ms (four
            // minutes), the first after initialDelay.
            trackingTimer.schedule(timerTask, initialDelay, dataModel.getTrackingInterval() * 1000);

        }

    public String formatTime(String format){
        Date c = Calendar.getInstance().getTime();
        Log.i("++++", "getAppVersion: "+new SimpleDateFormat(format, Locale.getDefault()).format(c));
        return new SimpleDateFormat(format, Locale.getDefault()).format(c);
    }

    public TrackingSettings readTrackingSettings(){
        TrackingSettings dataModel = new TrackingSettings();
        Cursor cursor = null;
        // Settings are key/value rows read through the helper's shared database instance.
        SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
        try{
            cursor = db.rawQuery("Select * from catalystLocalStorage WHERE key IN ('TrackingInterval','TrackingEndTime','AllowTracking')", null);
        }catch(SQLException ex){
            ex.printStackTrace();
        }
        if (cursor != null){
            // With no matching rows, fields keep what a new TrackingSettings starts with, not the
            // defaults below.
            if (cursor.moveToFirst()) {
                do {
                    // The value column is read as an int for the interval and AllowTracking, and
                    // as text for the end time.
                    if (cursor.getString(cursor.getColumnIndex("key")).equals("TrackingInterval")) {
                        dataModel.setTrackingInterval(cursor.getInt(cursor.getColumnIndex("value")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("key")).equals("AllowTracking")) {
                        dataModel.setAllowTracking(cursor.getInt(cursor.getColumnIndex("value")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("key")).equals("TrackingEndTime")) {
                        dataModel.setTrackingEndTime(cursor.getString(cursor.getColumnIndex("value")));
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        }else{
            // Fallback when the query failed: end time 21:00, interval 30 s, tracking allowed.
            dataModel.setTrackingEndTime("21:00");
            dataModel.setTrackingInterval(30);
            dataModel.setAllowTracking(1);
        }
        if (cursor != null){
            cursor.close();
        }
        Log.i("AGAI__", ": "+dataModel.getAllowTracking());
        return dataModel;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Only logs; all setup happens in onStartCommand.
        System.out.println("--service started...in start");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "My Tag");
            wakeLock.acquire();
        }
        // Here the settings only set the polling period; the task below rereads them on every
        // tick.
        TrackingSettings dataModel = readTrackingSettings();

            startForegroundNotification();

            context = this;
            // A Handler built without a Looper binds to the calling thread, which for
            // onStartCommand is the main thread.
            this.handler = new Handler();
            this.timer = new Timer();
            if (dataModel.getTrackingInterval() == 0) {
                dataModel.setTrackingInterval(240);
            }
            // Waits until tracking is allowed, then hands over to startTracking()
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TrackingSettings currentSettings = readTrackingSettings();
                            Context cx = getApplicationContext();
                            Log.i("AGAI", "Service- in on start:  " + currentSettings.getAllowTracking() + " -- " + currentSettings.getTrackingEndTime() + "---" + dataModel.getTrackingInterval());
                            // Once tracking is allowed, the second timer takes over and this
                            // polling timer stops, so startTracking runs once per polling timer.
                            if (currentSettings.getAllowTracking() == 1) {

                                startTracking();
                                timer.cancel();

                            } else {
                                Log.i("AGAI", "tracking not allowed " + formatTime("k:mm"));
                            }
                        }
                    });

                }
            };

            // First poll after one second, then every interval seconds, for example every 240 s
            // when the stored interval is 0.
            timer.schedule(timerTask, initialDelay, dataModel.getTrackingInterval() * 1000);

        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }
}
