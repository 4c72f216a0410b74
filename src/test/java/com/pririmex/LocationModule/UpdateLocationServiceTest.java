/*
 * Exercises UpdateLocationService under Robolectric. Each test stores settings, then creates and
 * starts the service through start, and the After method destroys it while its timer field is set.
 * The first test checks the foreground notification, the timed start of LocationTaskService with a
 * Time extra, and one event per fix. It also checks that destroying releases the wake lock and
 * stops further starts. The other tests check that disallowed tracking starts and broadcasts
 * nothing, and that a past end time broadcasts but starts no task.
 */
package com.pririmex.LocationModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.pririmex.MainActivity;
import com.pririmex.R;
import com.pririmex.ReactHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tracking.LocationTaskService;

@RunWith(RobolectricTestRunner.class)
public class UpdateLocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<UpdateLocationService> controller;

    /**
     * The settings go into catalystLocalStorage before the service is created and started.
     */
    private void start(String interval, String endTime, String allowTracking) {
        ReactHost.storeSettings(interval, endTime, allowTracking);
        controller = Robolectric.buildService(UpdateLocationService.class).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        if (controller.get().timer != null) {
            controller.destroy();
        }
    }

    @Test
    public void allowedTrackingStartsTheTaskAndTakesAFixUntilDestroyed() throws InterruptedException {
        ReactHost host = new ReactHost();
        start("1", ReactHost.endTimeAhead(), "1");

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Engage is running", shadowOf(notification).getContentTitle());
        assertEquals(R.mipmap.ic_engage, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));

        Intent[] task = new Intent[1];
        // The start is not immediate, so the main looper is run and polled for up to 5 s.
        assertTrue(ReactHost.waitFor(() -> (task[0] = shadowOf(app).getNextStartedService()) != null, 5000));
        assertEquals(LocationTaskService.class.getName(), task[0].getComponent().getClassName());
        assertNotNull(task[0].getStringExtra("Time"));
        ReactHost.fix(23.7, 90.4, 8);
        assertEquals(1, host.events.size());

        controller.destroy();
        assertFalse(controller.get().wakeLock.isHeld());
        // Clearing earlier starts means any start seen in the next 2.5 s came after destroy.
        shadowOf(app).clearStartedServices();
        assertFalse(ReactHost.waitFor(() -> shadowOf(app).getNextStartedService() != null, 2500));
    }

    @Test
    public void trackingNotAllowedStartsNothing() throws InterruptedException {
        start("1", "23:59", "0");
        // A condition that is never true just runs the main looper for the full 3 s before the
        // checks.
        ReactHost.waitFor(() -> false, 3000);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void endTimePastStartsNoTask() throws InterruptedException {
        // SimpleDateFormat's k hours run from 1 to 24, so 0:00 is earlier than any such time.
        start("1", "0:00", "1");
        assertTrue(ReactHost.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty(), 5000));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
