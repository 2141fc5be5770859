package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import engage.EngageHarness;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Device device = new Device(new PrintStream(printed, true));
    private EngageHarness engage;

    @After
    public void stop() {
        if (engage != null) engage.stop();
    }

    @Test
    public void appStartsAndItsChannelAnswers() throws Exception {
        device.start(null);
        assertEquals("success false", device.call(null, "isDeviceRooted", null));
    }

    static JSONObject push(String campaign, String features) throws Exception {
        return new JSONObject().put("push_from", "moengage").put("gcm_campaign_id", campaign).put("gcm_title", "Offer")
                .put("gcm_alert", campaign).put("moeFeatures", features);
    }

    @Test
    public void aTimerPushIsGoneWhenTimePassesItsEnd() throws Exception {
        device.start(null);
        device.fcm(push("t1", "{\"richPush\":{\"collapsed\":{\"type\":\"timer\"},\"expanded\":{\"type\":\"timer\"},"
                + "\"timer\":{\"endTime\":" + (System.currentTimeMillis() + 2000) + ",\"duration\":2000}}}"));
        assertTrue(printed.toString().contains("notification 17987 t1 ["));
        device.waitFor(Duration.ofSeconds(3));
        assertTrue(printed.toString().contains("notification 17987 t1 gone"));
    }

    @Test
    public void aTapByTagOpensThatPushInTheOneMainActivity() throws Exception {
        device.start(null);
        device.fcm(push("c1", null));
        device.fcm(push("c2", null));
        device.tapNotification(17987, "c2");
        assertEquals("c2", device.launcher().getIntent().getStringExtra("gcm_campaign_id"));
        assertTrue(printed.toString().contains("notification 17987 c2 gone"));
        assertFalse(printed.toString().contains("notification 17987 c1 gone"));
    }

    /** The SDK started as the README's engagement lines start it, against the server stand-in with these widgets. */
    private void engage(JSONArray widgets) throws Exception {
        engage = new EngageHarness(new JSONObject(EngageHarness.CAMPAIGNS).put("widgets", widgets).toString());
        device.start(null);
        device.invoke("app.trigger2.PlotlineSdk.initWithUser", new JSONArray().put("demo-key").put("user-1").put(engage.server.baseUrl()));
        EngageHarness.await(() -> app.trigger2.PlotlineSdk.getInstance().getDebugEnabled()
                && app.trigger2.PlotlineSdk.getInstance().getStoryList().size() == widgets.length());
    }

    private void awaitPrinted(String text) {
        EngageHarness.await(() -> {
            device.settle();
            return printed.toString().contains(text);
        });
    }

    @Test
    public void anEngagementFlowShowsOnMainActivity() throws Exception {
        engage(new JSONArray());
        device.invoke("app.trigger2.PlotlineSdk.showScreenWithData", new JSONArray().put("Order Placed").put(new JSONObject()));
        awaitPrinted("shown on MainActivity: android.app.Dialog");
    }

    @Test
    public void theWidgetViewTalksJsonWithDart() throws Exception {
        engage(new JSONArray().put(new JSONObject("{widgetId: 'w1', clientElementId: 'home_banner', widgetType: 'DEFAULT', userFilters: [],"
                + " fallbackConfig: {enabled: true}, widgetStep: {stepId: 'ws1', stepType: 'WIDGET', triggerEvents: [], clientElementId: 'home_banner',"
                + " delay: 0, dismissAfter: 0, showBackdrop: false, backdropColor: '#000000', showCloseButton: false, closeButtonColor: '#000000',"
                + " position: 'CENTER', transitionIn: 'NONE', transitionOut: 'NONE', arrowHeight: 0, arrowWidth: 0, showAnimation: false,"
                + " layout: {type: 'COLUMN', children: [{type: 'TEXT', text: 'Open an account'}]}}}")));
        device.view("plotlineView", 1, Map.of("testId", "home_banner"));
        awaitPrinted("-> dart [plotlineWidgetEvents_home_banner] message {\"method\":\"plotlineWidgetDimensions\"");
        device.message("plotlineWidgetEvents_home_banner", Map.of("event", "checkForWidgetChange"));
        awaitPrinted("message {\"method\":\"didWidgetChange\",\"didWidgetChange\":false}");
    }

    @Test
    public void aStoryOpensOnMainActivity() throws Exception {
        File slide = new File(EngageHarness.app().getCacheDir(), "slide.png");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(slide));
        engage(new JSONArray().put(new JSONObject("{widgetId: 'w2', clientElementId: 'home_stories', widgetType: 'STORIES', userFilters: [],"
                + " content: {storySettings: {}, storiesData: [{storyId: 'st1', thumbnailImg: '" + Uri.fromFile(slide) + "', storyTitle: 'Markets',"
                + " userFilters: [], slidesData: [{slideId: 'sl1', url: '" + Uri.fromFile(slide) + "', duration: 2000}]}]}}")));
        device.invoke("app.trigger2.PlotlineSdk.showWidgetFor", new JSONArray().put("st1").put(JSONObject.NULL));
        awaitPrinted("shown on MainActivity: app.story.StoryDialog");
    }
}
