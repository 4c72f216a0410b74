package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTaskServiceTest {

    @Test
    public void taskConfigCarriesTheIntentsTime() {
        LocationTaskService service = Robolectric.buildService(LocationTaskService.class).get();
        Intent intent = new Intent().putExtra("Time", "2026-12-12 09:30:00");
        assertEquals("LocationTask", service.getTaskConfig(intent).getTaskKey());
        assertEquals("2026-12-12 09:30:00", service.getTaskConfig(intent).getData().get("Time"));
        assertNull(service.getTaskConfig(new Intent()));
    }
}
