/*
 * Tests the SDK's push handling after it has initialised against the local server. It covers
 * recognising payloads, showing a notification once per id, reporting display and click, passing
 * custom data to a listener, registering a token and reporting a permission answer. A tap is
 * replayed by taking the intent saved behind the notification's content intent and launching
 * PushRouterActivity with it.
 */
package engage;

import static engage.EngageHarness.app;
import static engage.EngageHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.trigger2.PlotlinePush;
import deeplink.PushRouterActivity;

/** The SDK's own push: token registration, display, and the tap through the router with its tracking. */
@RunWith(RobolectricTestRunner.class)
public class EngagementPushTest {
    EngageHarness harness;

    @Before
    public void start() throws Exception {
        harness = new EngageHarness(EngageHarness.CAMPAIGNS);
        harness.init();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /**
     * A data payload carrying the isPlotline flag, which makes it recognised; an empty map is not.
     * customData is JSON that later reaches the push listener.
     */
    static Map<String, String> payload() {
        Map<String, String> data = new HashMap<>();
        data.put("isPlotline", "true");
        data.put("notificationId", "n1");
        data.put("campaignId", "c1");
        data.put("title", "Your order shipped");
        data.put("message", "Track it in the app");
        data.put("customData", "{\"screen\": \"orders\"}");
        return data;
    }

    @Test
    public void aPushShowsAndItsTapIsTracked() throws Exception {
        assertTrue(PlotlinePush.isPlotlineNotification(payload()));
        assertFalse(PlotlinePush.isPlotlineNotification(new HashMap<>()));
        PlotlinePush.displayNotification(app(), payload());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The same notification id is shown once.
        PlotlinePush.displayNotification(app(), payload());
        // The second display uses the same notificationId, n1, so the count stays at 1.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // Display is reported once, even though displayNotification was called twice.
        await(() -> harness.server.requests("trackPushNotification").size() == 1);

        AtomicReference<JSONObject> custom = new AtomicReference<>();
        // The listener is registered before the router activity handles the tap.
        PlotlinePush.setPushListener(custom::set);
        // Recovers the Intent wrapped in the notification's PendingIntent so the tap can be
        // replayed.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The router passes customData to the listener and reports a second tracking call.
        Robolectric.buildActivity(PushRouterActivity.class, tap).setup();
        assertEquals("orders", custom.get().getString("screen"));
        await(() -> harness.server.requests("trackPushNotification").size() == 2);
        // The second tracking request has actionType "click".
        assertEquals("click", harness.server.requests("trackPushNotification").get(1).getJSONObject("body").getString("actionType"));
    }

    @Test
    public void aTokenIsRegisteredWithTheServer() throws Exception {
        PlotlinePush.registerFcmToken(app(), "token-1");
        await(() -> harness.server.requests("registerPushToken").size() == 1);
        assertEquals("token-1", harness.server.requests("registerPushToken").get(0).getJSONObject("body").getString("token"));
    }

    @Test
    public void thePermissionAnswerIsStoredAndSent() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("requestPermission", true);
        // The bundle extra with requestPermission true starts the router for a permission request.
        PushRouterActivity router = Robolectric.buildActivity(PushRouterActivity.class,
                new Intent(app(), PushRouterActivity.class).putExtra("bundle", bundle)).setup().get();
        // A grant result of 0 is PERMISSION_GRANTED, so the notification permission is reported as
        // granted.
        router.onRequestPermissionsResult(1, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        // The answer is sent to the server exactly once.
        await(() -> harness.server.requests("updateNotificationPermission").size() == 1);
    }
}
