package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import apparea.AppHarness;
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
import standin.streamserver.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Collects everything the device prints for the whole test, so assertions use contains on the
     * full text and a line printed early still matches later.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Device device = new Device(new PrintStream(printed, true));
    private EngageHarness engage;
    private StreamServer stream;

    @After
    public void stop() {
        // Each field stays null unless its helper ran, so tests that never use it skip the close.
        if (engage != null) engage.stop();
        if (stream != null) AppHarness.INSTANCE.closeStream(stream);
    }

    @Test
    public void appStartsAndItsChannelAnswers() throws Exception {
        device.start(null);
        // The channel answers with the reply text, so a started app shows up as this exact string.
        assertEquals("success false", device.call(null, "isDeviceRooted", null));
    }

    /**
     * Builds the FCM data for one campaign, with the campaign id also used as the alert text so
     * printed lines carry it. A null features value adds no moeFeatures key, because org.json's
     * put with a null value removes the key.
     */
    static JSONObject push(String campaign, String features) throws Exception {
        return new JSONObject().put("push_from", "moengage").put("gcm_campaign_id", campaign).put("gcm_title", "Offer")
                .put("gcm_alert", campaign).put("moeFeatures", features);
    }

    @Test
    public void aTimerPushIsGoneWhenTimePassesItsEnd() throws Exception {
        device.start(null);
        // The timer ends two seconds from now with a 2000 ms duration, so the three-second wait
        // below moves the clock past its end.
        device.fcm(push("t1", "{\"richPush\":{\"collapsed\":{\"type\":\"timer\"},\"expanded\":{\"type\":\"timer\"},"
                + "\"timer\":{\"endTime\":" + (System.currentTimeMillis() + 2000) + ",\"duration\":2000}}}"));
        assertTrue(printed.toString().contains("notification 17987 t1 ["));
        device.waitFor(Duration.ofSeconds(3));
        assertTrue(printed.toString().contains("notification 17987 t1 gone"));
    }

    @Test
    public void aWaitMovesTheLooperClockByTheWholeTime() throws Exception {
        device.start(null);
        // waitFor must move the main looper's clock by exactly the requested 1500 ms, with no
        // rounding and no extra time.
        long before = android.os.SystemClock.uptimeMillis();
        device.waitFor(Duration.ofMillis(1500));
        assertEquals(1500, android.os.SystemClock.uptimeMillis() - before);
    }

    @Test
    public void theAppCloseSyncRunsOnTheDevicesNetwork() throws Exception {
        device.start(null);
        // One push and then going to the background schedule the app-background sync, and the
        // four-second wait lets it fall due.
        device.fcm(push("c1", null));
        device.background();
        device.waitFor(Duration.ofSeconds(4));
        EngageHarness.await(() -> {
            try {
                return androidx.work.WorkManager.getInstance(EngageHarness.app()).getWorkInfosForUniqueWork("SYNC_TYPE_APP_BACKGROUND_SYNC")
                        .get().get(0).getState() == androidx.work.WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                // The future's get throws checked exceptions, which the condition can't pass on,
                // so they become an assertion failure.
                throw new AssertionError(e);
            }
        });
    }

    /** The chart shown over MainActivity, as Dart opens it. */
    private void showChart() throws Exception {
        // Calls run in the order Dart makes them: shieldInit, then preLoadChart, then showChart.
        device.call(null, "shieldInit", Device.fromJson(new JSONObject("{secretKey: 'k', isCrypto: false}")));
        JSONObject symbol = new JSONObject("{exc: 'NSE', streamSym: '2885_NSE', id: '2885', dispSymbol: 'ACME', precision: 2, ltp: '105.50'}");
        device.call(null, "preLoadChart", Device.fromJson(new JSONObject("{url: 'https://chart.example/chart', fromSettings: false, isChartIQ: true}")
                .put("data", new JSONObject("{appID: 'APP1', sessionID: 'S1', view: 'portrait', selectedTheme: 'LIGHT', platform: 'android', isPreloadChart: true}").put("symbolObject", symbol))));
        stream = AppHarness.INSTANCE.tlsStreamServer(AppHarness.INSTANCE.quoteTable());
        device.call(null, "showChart", Device.fromJson(new JSONObject("{chartUrl: 'https://chart.example/chart', socketHostUrl: 'localhost',"
                + " binaryStream: true, isChartIQ: true, selectedTheme: 'LIGHT', isAutoTheme: false, showCoach: true, firstTimeAfterLogin: false}")
                .put("socketHostPort", stream.getPort()).put("symbolObject", symbol)));
    }

    @Test
    public void aPushTapInTheBackgroundBringsMainActivityOverTheChart() throws Exception {
        device.start(null);
        showChart();
        device.background();
        device.fcm(new JSONObject("{push_from: 'MSIL_PUBLISHER', title: 'Results', body: 'ACME is up'}"));
        // The id and tag are read from the posted notification, not assumed, because this push
        // doesn't come from the SDK path that the other tests tap by a fixed id.
        android.service.notification.StatusBarNotification posted = EngageHarness.app()
                .getSystemService(android.app.NotificationManager.class).getActiveNotifications()[0];
        device.tapNotification(posted.getId(), posted.getTag());
        // The tap must bring the app forward: the launcher activity is resumed and the process
        // lifecycle is RESUMED again.
        assertEquals(androidx.lifecycle.Lifecycle.State.RESUMED,
                ((androidx.fragment.app.FragmentActivity) device.launcher()).getLifecycle().getCurrentState());
        assertEquals(androidx.lifecycle.Lifecycle.State.RESUMED,
                androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
    }

    @Test
    public void sdkPushTapsLaunchAsAndroidDecides() throws Exception {
        android.app.Activity first = device.start(null);
        showChart();
        device.background();
        device.fcm(push("c1", null));
        device.fcm(push("c2", null));
        // Both pushes share the same notification id, and the tag picks c2, so only c2's
        // notification goes.
        device.tapNotification(17987, "c2");
        assertTrue(printed.toString().contains("notification 17987 c2 gone"));
        assertFalse(printed.toString().contains("notification 17987 c1 gone"));
        // The launch intent brings the task forward as it was: the chart on top, no second MainActivity.
        assertSame(first, device.launcher());
        // First is the same MainActivity, still under the chart and so only CREATED, while the
        // process as a whole is resumed.
        assertEquals(androidx.lifecycle.Lifecycle.State.CREATED, ((androidx.fragment.app.FragmentActivity) first).getLifecycle().getCurrentState());
        assertEquals(androidx.lifecycle.Lifecycle.State.RESUMED,
                androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // An inbox push names the activity: a new MainActivity, whose Dart side the console then plays.
        device.fcm(push("i1", null).put("gcm_notificationType", "normal notification").put("gcm_activityName", first.getClass().getName()));
        device.tapNotification(17987, "i1");
        assertNotSame(first, device.launcher());
        // The new MainActivity has its own channel, and it answers just like the first one did.
        assertEquals("success false", device.call(null, "isDeviceRooted", null));
        // The first back finishes the new MainActivity and brings back first. The second back
        // reaches the chart and removes a dialog shown over ChartActivity.
        device.back();
        assertSame(first, device.launcher());
        device.back();
        assertTrue(printed.toString().contains("gone from ChartActivity: android.app.Dialog"));
    }

    /** The SDK started as the README's engagement lines start it, against the server stand-in with these widgets. */
    private void engage(JSONArray widgets) throws Exception {
        // Uses the harness's campaign data with its widgets list replaced by this test's widgets.
        engage = new EngageHarness(new JSONObject(EngageHarness.CAMPAIGNS).put("widgets", widgets).toString());
        device.start(null);
        device.invoke("app.trigger2.PlotlineSdk.initWithUser", new JSONArray().put("demo-key").put("user-1").put(engage.server.baseUrl()));
        // Waits until the SDK has loaded its configuration: debug mode is on and it holds one
        // story entry for each widget given.
        EngageHarness.await(() -> app.trigger2.PlotlineSdk.getInstance().getDebugEnabled()
                && app.trigger2.PlotlineSdk.getInstance().getStoryList().size() == widgets.length());
    }

    private void awaitPrinted(String text) {
        EngageHarness.await(() -> {
            // Settling on each poll runs the device's pending main-thread work, so output that
            // comes from posted callbacks has a chance to be printed.
            device.settle();
            return printed.toString().contains(text);
        });
    }

    @Test
    public void anEngagementFlowShowsOnMainActivity() throws Exception {
        engage(new JSONArray());
        // The Order Placed event starts the flow from the harness campaigns whose dialog shows the
        // thanks text.
        device.invoke("app.trigger2.PlotlineSdk.showScreenWithData", new JSONArray().put("Order Placed").put(new JSONObject()));
        awaitPrinted("\"Thanks for your order\"");
        assertTrue(printed.toString().contains("shown on MainActivity: android.app.Dialog (dialog"));
        // Dismisses the dialog directly rather than by a click, then settles so the device prints
        // that the dialog is gone.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        device.settle();
        assertTrue(printed.toString().contains("gone from MainActivity: android.app.Dialog"));
    }

    @Test
    public void theMockSurveyIsAnsweredByClicksOnItsTexts() throws Exception {
        engage(new JSONArray());
        device.invoke("app.trigger2.PlotlineSdk.showMockStudy", new JSONArray());
        device.waitFor(Duration.ofSeconds(1));
        // Taps the answer shown as 9, and the following wait lets the survey move on to its next
        // question.
        device.click("9");
        device.waitFor(Duration.ofSeconds(1));
        awaitPrinted("\"What brought you here?\" \"Investing\" \"Trading\"");
        EngageHarness.await(() -> engage.server.requests("submitStudyAnswer").size() == 1);
        assertEquals("[\"9\"]", engage.server.requests("submitStudyAnswer").get(0).getJSONObject("body").getJSONArray("answer").toString());
        // Clicking text that no view on the top window shows is an error, not a silent no-op.
        assertThrows(IllegalArgumentException.class, () -> device.click("Not on the screen"));
    }

    @Test
    public void theWidgetViewTalksJsonWithDart() throws Exception {
        engage(new JSONArray().put(new JSONObject("{widgetId: 'w1', clientElementId: 'home_banner', widgetType: 'DEFAULT', userFilters: [],"
                + " fallbackConfig: {enabled: true}, widgetStep: {stepId: 'ws1', stepType: 'WIDGET', triggerEvents: [], clientElementId: 'home_banner',"
                + " delay: 0, dismissAfter: 0, showBackdrop: false, backdropColor: '#000000', showCloseButton: false, closeButtonColor: '#000000',"
                + " position: 'CENTER', transitionIn: 'NONE', transitionOut: 'NONE', arrowHeight: 0, arrowWidth: 0, showAnimation: false,"
                + " layout: {type: 'COLUMN', children: [{type: 'TEXT', text: 'Open an account'}]}}}")));
        // View number 1 matches the first number StartConsole hands out. The testId equals the
        // widget's clientElementId, which names the channel in the next line.
        device.view("plotlineView", 1, Map.of("testId", "home_banner"));
        awaitPrinted("-> dart [plotlineWidgetEvents_home_banner] message {\"method\":\"plotlineWidgetDimensions\"");
        // Dart asks whether the widget changed, and the view replies on the same channel with
        // false.
        device.message("plotlineWidgetEvents_home_banner", Map.of("event", "checkForWidgetChange"));
        awaitPrinted("message {\"method\":\"didWidgetChange\",\"didWidgetChange\":false}");
    }

    @Test
    public void aStoryOpensOnMainActivity() throws Exception {
        // An 8x8 PNG in the cache directory serves as both thumbnail and slide, so the story's
        // images load from a file Uri.
        File slide = new File(EngageHarness.app().getCacheDir(), "slide.png");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(slide));
        engage(new JSONArray().put(new JSONObject("{widgetId: 'w2', clientElementId: 'home_stories', widgetType: 'STORIES', userFilters: [],"
                + " content: {storySettings: {}, storiesData: [{storyId: 'st1', thumbnailImg: '" + Uri.fromFile(slide) + "', storyTitle: 'Markets',"
                + " userFilters: [], slidesData: [{slideId: 'sl1', url: '" + Uri.fromFile(slide) + "', duration: 2000}]}]}}")));
        // Opens story st1, with a JSON null as the second argument.
        device.invoke("app.trigger2.PlotlineSdk.showWidgetFor", new JSONArray().put("st1").put(JSONObject.NULL));
        awaitPrinted("shown on MainActivity: app.story.StoryDialog");
    }
}
