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
    public void trackedEventLandsInTheDatabase() throws Exception {
        SdkInstance instance = Sdk.start();
        AnalyticsHelper.INSTANCE.trackEvent(Sdk.context(), "Order Placed", new PropertiesBuilder().addAttribute("qty", 3));
        Sdk.await(instance);

        List<String> details = Sdk.column(instance, "DATAPOINTS", "details");
        assertEquals(1, details.size());
        JSONObject dataPoint = new JSONObject(details.get(0));
        assertEquals("Order Placed", dataPoint.getString("EVENT_ACTION"));
        assertEquals(3, new JSONObject(dataPoint.getString("EVENT_ATTRS")).getInt("qty"));
        assertTrue(dataPoint.has("EVENT_G_TIME"));
    }
}
