/*
 * Checks that the helper's tracking calls end up in the instance's database. After starting the
 * SDK against an empty server config, the test tracks an event, sets one user attribute twice,
 * sets a location and sets a device attribute. It then waits for the queued jobs and reads table
 * columns back. The location is expected in the attribute cache as latitude and longitude joined
 * by a comma.
 */
package sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsHelper;
import app.sdk.SdkInstance;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import properties.PropertiesBuilder;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    @Test
    public void trackedEventsAndAttributesLandInTheDatabase() throws Exception {
        Sdk.server("{}");
        SdkInstance instance = Sdk.start();
        AnalyticsHelper.INSTANCE.trackEvent(Sdk.context(), "Order Placed", new PropertiesBuilder().addAttribute("qty", 3));
        AnalyticsHelper.INSTANCE.setUserAttribute(Sdk.context(), "plan", "gold");
        // The same value a second time; the count assertion below expects it to add no data point.
        AnalyticsHelper.INSTANCE.setUserAttribute(Sdk.context(), "plan", "gold");
        AnalyticsHelper.INSTANCE.setUserLocation(Sdk.context(), 19.07, 72.87);
        AnalyticsHelper.INSTANCE.setDeviceAttribute(Sdk.context(), "theme", "dark");
        // Required before reading, since the helper's calls are processed on the SDK's job queue.
        Sdk.await(instance);

        assertEquals(List.of("theme"), Sdk.column(instance, "CUSTOM_DEVICE_ATTRIBUTES", "name"));
        List<String> attributes = Sdk.column(instance, "ATTRIBUTE_CACHE", "value");
        assertEquals(List.of("gold", "19.07,72.87"), attributes);

        List<String> details = Sdk.column(instance, "DATAPOINTS", "details");
        assertEquals("an unchanged attribute is tracked once", 3, details.size());
        JSONObject dataPoint = null;
        for (String detail : details) {
            // Keeps the last row whose action is the tracked event; if none matches, dataPoint
            // stays null and the next line throws.
            if (new JSONObject(detail).getString("EVENT_ACTION").equals("Order Placed")) dataPoint = new JSONObject(detail);
        }
        assertEquals(3, new JSONObject(dataPoint.getString("EVENT_ATTRS")).getInt("qty"));
        assertTrue(dataPoint.has("EVENT_G_TIME"));
    }
}
