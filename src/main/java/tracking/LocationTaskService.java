/*
 * Turns the extras of each start intent into the data of a headless JS task named LocationTask.
 */
package tracking;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class LocationTaskService extends HeadlessJsTaskService {

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            return new HeadlessJsTaskConfig("LocationTask", Arguments.fromBundle(extras), 5000, true);
        }
        // An intent with no extras gives null, so no task runs for that start.
        return null;
    }
}
