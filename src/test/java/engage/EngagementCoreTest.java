/*
 * Drives the SDK end to end against the local EngageServer with the shared campaigns. The tests
 * cover starting with a user, events that select flows and show a step, loading a flow that
 * another flow names as next, feature flag lookups, identity and locale changes with reset, the
 * disable switches, screens, and the Flutter plugin's platform view. Each test gets a fresh
 * harness in setup and stops its server in teardown. Most call init first, then read what the
 * server recorded through requests(name), whose entries carry apiKey and body fields.
 */
package engage;

import static engage.EngageHarness.app;
import static engage.EngageHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.engagement2.SdkPrefs;
import app.plotline.PlotlineFlutterPlugin;
import app.screenshot.LaunchEvent;
import app.trigger2.PlotlineWidgetView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;
import app.trigger2.CampaignTrigger;
import app.trigger2.PlotlineSdk;

/** The engagement SDK from its start against the server stand-in: init, events, flags, identity, locale, switches, reset. */
@RunWith(RobolectricTestRunner.class)
public class EngagementCoreTest {
    EngageHarness harness;

    @Before
    public void start() throws Exception {
        harness = new EngageHarness(EngageHarness.CAMPAIGNS);
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void initLoadsTheCampaignsAndLaterPatchesTheCachedCopy() throws Exception {
        harness.init();
        PlotlineSdk sdk = PlotlineSdk.getInstance();
        // f1 is indexed by its id, and f2 is listed under its trigger event even though it has no
        // steps.
        assertTrue(sdk.getStateStore().flowsById.containsKey("f1"));
        assertTrue(sdk.getStateStore().flowIdsByTrigger.get("Order Placed").contains("f2"));
        // requests("init") keeps init calls in order; the first call has no stored response to
        // send, so it carries no oldResponseBody.
        JSONObject first = harness.server.requests("init").get(0);
        assertEquals("demo-key", first.getString("apiKey"));
        assertFalse(first.getJSONObject("body").has("oldResponseBody"));

        // A second start sends the stored response; the server answers with a patch, which
        // rebuilds the same campaigns from the cache.
        sdk.getStateStore().clearFlows();
        assertTrue(sdk.getStateStore().flowIdsByTrigger.isEmpty());
        // Set to false before the second init; the assertion that follows relies on that call
        // reaching the server as a second init request.
        sdk.setPreferenceFlag(false);
        harness.init();
        // The second request carries oldResponseBody, the response stored by the first start.
        assertTrue(harness.server.requests("init").get(1).getJSONObject("body").has("oldResponseBody"));
        assertTrue(PlotlineSdk.getInstance().getStateStore().flowsById.containsKey("f1"));

        // Each applied response replaces the journeys too.
        LaunchEvent.apply(app(), new JSONObject().put("journeys", new JSONArray("[{journeyId: 'j1', triggerEvents: ['Order Placed']}]")));
        // Journey j1 is indexed under its trigger event in the frequency caps.
        assertTrue(sdk.getFrequencyCaps().triggers.get("Order Placed").contains("j1"));
        // Applying a response that has no journeys empties that index.
        LaunchEvent.apply(app(), new JSONObject());
        assertTrue(sdk.getFrequencyCaps().triggers.isEmpty());
    }

    @Test
    public void anEventSelectsTheFlowItTriggersAndOnlyForEligibleUsers() throws Exception {
        harness.init();
        // A fully set-up activity gives the step somewhere to show.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // "Page Viewed" triggers no flow, which is why exactly one triggerJourneys request is
        // awaited.
        CampaignTrigger.trackEventInContext("Page Viewed", new JSONObject(), screen);
        CampaignTrigger.trackEventInContext("Order Placed", new JSONObject().put("amount", "1500"), screen);
        await(() -> harness.server.requests("triggerJourneys").size() == 1);
        JSONObject body = harness.server.requests("triggerJourneys").get(0).getJSONObject("body");
        assertEquals("Order Placed", body.getString("triggerEvent"));
        // f2 asks for plan = gold, which this user does not have.
        assertEquals("[\"f1\"]", body.getJSONArray("flowIds").toString());
        // The selected flow's first step goes to the views and its showing is reported.
        await(() -> harness.server.requests("postFlowEvent").size() == 1);
        assertEquals("s1", harness.server.requests("postFlowEvent").get(0).getJSONObject("body").getString("stepId"));
        // The MODAL step appears as a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStepEventOfAFlowThatNamesANextFlowBringsThatFlowAndItsEventShowsIt() throws Exception {
        // Edits the server's campaigns before init. f3 is a copy of f1 that is triggered by
        // "Portfolio Viewed" with step s3, and f1 names f3 as its next flow.
        JSONArray flows = harness.server.campaigns.getJSONArray("flows");
        JSONObject next = new JSONObject(flows.getJSONObject(0).toString()).put("flowId", "f3").put("triggerEvents", new JSONArray().put("Portfolio Viewed"));
        next.getJSONArray("flowSteps").getJSONObject(0).put("stepId", "s3").put("triggerEvents", new JSONArray().put("Portfolio Viewed"));
        flows.put(next);
        flows.getJSONObject(0).put("nextFlowId", "f3");
        harness.init();
        PlotlineSdk sdk = PlotlineSdk.getInstance();
        // The server lists f3, yet it is not loaded at init; it arrives only after f1 is
        // triggered.
        assertFalse(sdk.getStateStore().flowsById.containsKey("f3"));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CampaignTrigger.trackEventInContext("Order Placed", new JSONObject(), screen);
        await(() -> sdk.getStateStore().flowsById.containsKey("f3"));
        // Closes s1 through the active dialog's action callback, using an END action, before the
        // next event is sent.
        app.trigger2.FlowManager.getInstance().activeDialog.onAction("s1", "btn-ok", "END", null, null, true, true);
        CampaignTrigger.trackEventInContext("Portfolio Viewed", new JSONObject(), screen);
        // The recorded requests are searched as text for the report of step s3.
        await(() -> harness.server.requests("postFlowEvent").toString().contains("\"stepId\":\"s3\""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void featureFlagsAnswerFromTheLoadedFlags() {
        harness.init();
        // Answers come from the flag loaded at init, and the payload is returned as its raw
        // string.
        assertEquals("B", PlotlineSdk.getVariant("new_checkout"));
        assertTrue(PlotlineSdk.isInTargetGroup("new_checkout"));
        assertEquals("{\"color\": \"green\"}", PlotlineSdk.getPayload("new_checkout"));
        assertNull(PlotlineSdk.getVariant("unknown"));
        // The lookups are followed by exactly one updateFeatureFlags request.
        await(() -> harness.server.requests("updateFeatureFlags").size() == 1);
    }

    @Test
    public void identityLocaleAndReset() throws Exception {
        harness.init();
        String deviceId = PlotlineSdk.getInstance().getPreferenceStore().getDeviceId();
        assertFalse(deviceId.isEmpty());
        PlotlineSdk.initWithUser(app(), "demo-key", "user-2", null);
        // Starting again with a different user id yields a different device id.
        assertNotEquals(deviceId, PlotlineSdk.getInstance().getPreferenceStore().getDeviceId());

        PlotlineSdk.setLocaleWithContext(app(), "hi");
        assertEquals("hi", SdkPrefs.getString2(app(), "locale", ""));
        PlotlineSdk.sendJsonEvent(new JSONObject().put("plan", "gold"));
        // Waits for at least two sendUserAttributes requests, then checks that one of them carried
        // the plan key.
        await(() -> harness.server.requests("sendUserAttributes").size() >= 2);
        List<JSONObject> sent = harness.server.requests("sendUserAttributes");
        assertTrue(sent.toString().contains("\"plan\""));

        PlotlineSdk.resetSdk(app());
        // The default "x" shows the stored userId is present but empty after reset; reset also
        // clears flags and the debug flag.
        assertEquals("", SdkPrefs.getString2(app(), "userId", "x"));
        assertNull(PlotlineSdk.getVariant("new_checkout"));
        assertFalse(PlotlineSdk.getInstance().getDebugEnabled());
    }

    @Test
    public void disablingStopsStepsAndIsReported() {
        harness.init();
        PlotlineSdk.setSdkDisabled(true);
        assertTrue(PlotlineSdk.isSdkInactive());
        PlotlineSdk.setSdkDisabled(false);
        assertFalse(PlotlineSdk.isSdkInactive());
        PlotlineSdk.disableStepTypes(new String[]{"MODAL"});
        // Disabled step types are reported through getUserIds, and enableAllStepTypes empties that
        // set.
        assertTrue(PlotlineSdk.getUserIds().contains("MODAL"));
        PlotlineSdk.enableAllStepTypes();
        assertTrue(PlotlineSdk.getUserIds().isEmpty());
    }

    @Test
    public void aScreenBecomesTheCurrentScreenAndItsEvent() {
        harness.init();
        PlotlineSdk.showStep("Portfolio");
        // The screen name is recorded with an "a:" prefix, both as the current screen and as the
        // current step's screenName.
        assertEquals("a:Portfolio", PlotlineSdk.getInstance().getCurrentScreen());
        assertEquals("a:Portfolio", PlotlineSdk.getInstance().getCurrentStep().screenName);
    }

    @Test
    public void thePluginRegistersTheWidgetViewWithTheEngine() {
        FlutterEngine engine = new FlutterEngine(app());
        engine.getPlugins().add(new PlotlineFlutterPlugin());
        Map<String, Object> params = new HashMap<>();
        params.put("testId", "home_banner");
        // Creation params are encoded with the standard message codec into a byte array for the
        // platform views channel.
        ByteBuffer encoded = StandardMessageCodec.INSTANCE.encodeMessage(params);
        // After the rewind, remaining() is the full encoded length, so the whole message is
        // copied.
        byte[] bytes = new byte[encoded.rewind().remaining()];
        encoded.get(bytes);
        Map<String, Object> create = new HashMap<>();
        create.put("id", 7);
        create.put("viewType", PlotlineFlutterPlugin.VIEW_TYPE);
        create.put("params", bytes);
        // Acts as the Dart side calling create for view id 7; the reply is ignored.
        engine.getDartExecutor().dispatchMessageFromDart("flutter/platform_views",
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("create", create)), reply -> { });
        PlotlineWidgetView view = (PlotlineWidgetView) engine.getPlatformViewsController().getPlatformViewById(7).getView();
        // The created view takes its elementId from the testId param.
        assertEquals("home_banner", view.elementId);
    }
}
