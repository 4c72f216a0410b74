// Stand-in for React Native's HeadlessJsTaskService: JS can't run here, so its task runner
// only logs the task's name and data, then releases the wake lock and stops.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLockNow(Context context) {
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getName());
            wakeLock.acquire();
        }
    }

    protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig != null) {
            Log.i("HeadlessJsTask", "run " + taskConfig.getTaskKey() + " " + taskConfig.getData());
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopSelf(startId);
        // Always START_NOT_STICKY here; React Native's service returns START_REDELIVER_INTENT when
        // a task config is given.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
