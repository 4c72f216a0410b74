/*
 * Checks that LocationTaskService turns the Time extra of an intent into a LocationTask config,
 * and gives no config for an intent without extras.
 */
package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTaskServiceTest {

    @Test
    public void taskConfigCarriesTheIntentsTime() {
        // get without create is enough; the test shares the package tracking, so it may call the
        // protected getTaskConfig.
        LocationTaskService service = Robolectric.buildService(LocationTaskService.class).get();
        HeadlessJsTaskConfig config = service.getTaskConfig(new Intent().putExtra("Time", "2026-12-12 09:30:00"));
        assertEquals("LocationTask", config.getTaskKey());
        assertEquals("2026-12-12 09:30:00", config.getData().get("Time"));
        assertNull(service.getTaskConfig(new Intent()));
    }
}
