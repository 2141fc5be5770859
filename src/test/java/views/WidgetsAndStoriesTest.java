/*
 * Drives the engagement SDK against the EngageHarness server to check widget slots and the story
 * player. Every test goes through start, which loads a config whose widgets list holds the given
 * widgets, waits for the SDK's story list to fill, then puts one PlotlineWidgetView for an element
 * id into a fresh activity. Assertions read the show and slide events that the harness server
 * recorded under postFlowEvent. The Flutter test also installs a fake Dart side that records the
 * platform view's messages, and tearDown removes it and stops the harness.
 */
package views;

import static engage.EngageHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static views.EngagementViewsTest.findByText;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import app.engagement2.StoryListEvent;
import app.plotline.PlotlineFlutterPlugin;
import com.example.sbi_capital_securities.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.JSONMessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;
import app.screenshot.EventBus;
import app.trigger2.CampaignTrigger;
import app.trigger2.PlotlineSdk;
import app.trigger2.PlotlineWidgetView;
import engage.EngageHarness;

/** Widget slots filled from the campaigns the SDK loads at start, and the story player they open. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsAndStoriesTest {
    /**
     * Set by start and stopped in tearDown; it serves the config and records the requests the SDK
     * sends, which the tests read by endpoint name.
     */
    EngageHarness harness;

    /**
     * Widget step template with one %s, the text of the single TEXT element in its column layout;
     * keys are unquoted and strings single-quoted, which org.json's lenient parser accepts. Its
     * clientElementId matches the banner's slot.
     */
    static final String STEP = "{stepId: 'ws1', stepType: 'WIDGET', triggerEvents: [], clientElementId: 'home_banner', delay: 0,"
            + " dismissAfter: 0, showBackdrop: false, backdropColor: '#000000', showCloseButton: false, closeButtonColor: '#000000',"
            + " position: 'CENTER', transitionIn: 'NONE', transitionOut: 'NONE', arrowHeight: 0, arrowWidth: 0, showAnimation: false,"
            + " layout: {type: 'COLUMN', children: [{type: 'TEXT', text: '%s'}]}}";

    /**
     * Builds widget w1 for the home_banner slot around STEP, e.g. banner("Open an account today")
     * gives a step whose only text reads that; the event-rule test replaces shouldRefreshWidget
     * and userFilters afterwards with put.
     */
    static JSONObject banner(String text) throws Exception {
        return new JSONObject("{widgetId: 'w1', clientElementId: 'home_banner', widgetType: 'DEFAULT', fallbackConfig: {enabled: true},"
                + " shouldRefreshWidget: true, refreshInterval: 1000, userFilters: [], widgetStep: " + String.format(STEP, text) + "}");
    }

    /**
     * Stories widget w2 for home_stories: one story st1 titled Markets with slides sl1 and sl2 of
     * 2000 ms each; %1$s fills both slide urls from one argument, the local image that
     * startStories writes.
     */
    static final String STORIES = "{widgetId: 'w2', clientElementId: 'home_stories', widgetType: 'STORIES', userFilters: [],"
            + " content: {storySettings: {}, storiesData: [{storyId: 'st1', thumbnailImg: 'https://cdn.example/t.png', storyTitle: 'Markets',"
            + " userFilters: [], slidesData: [{slideId: 'sl1', url: '%1$s', duration: 2000}, {slideId: 'sl2', url: '%1$s', duration: 2000}]}]}}";

    @After
    public void tearDown() {
        // The Dart hook is set through a static method, so it is cleared here or the Flutter
        // test's recorder would stay installed for later tests.
        DartExecutor.setDartSide(null);
        harness.stop();
    }

    /**
     * Returns the activity whose content is a FrameLayout holding one widget view for elementId.
     */
    Activity start(JSONArray widgets, String elementId) throws Exception {
        // shownStoryGroups is static, so without this a previous test's story state would carry
        // into this one.
        PlotlineWidgetView.shownStoryGroups.clear();
        // Config with no flows, the given widgets, and Order Placed listed under hiddenEvents; the
        // event-rule test tracks that same event.
        harness = new EngageHarness(new JSONObject().put("flows", new JSONArray()).put("widgets", widgets).put("hiddenEvents", new JSONArray().put("Order Placed")).toString());
        harness.init();
        // The widget view is only created once the SDK's story list holds the loaded widgets.
        await(() -> !PlotlineSdk.getInstance().getStoryList().isEmpty());
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(new PlotlineWidgetView(activity, elementId));
        activity.setContentView(screen);
        return activity;
    }

    /**
     * Waits for at least count postFlowEvent requests and returns all recorded so far, which can
     * be more; callers index by order, e.g. flowEvents(3).get(2) is the third event.
     */
    List<JSONObject> flowEvents(int count) {
        await(() -> harness.server.requests("postFlowEvent").size() >= count);
        return harness.server.requests("postFlowEvent");
    }

    @Test
    public void aWidgetSlotShowsItsWidgetTracksItOnceAndRefreshesWhenItChanges() throws Exception {
        Activity activity = start(new JSONArray().put(banner("Open an account today")), "home_banner");
        View screen = activity.findViewById(android.R.id.content);
        await(() -> findByText(screen, "Open an account today") != null);
        // The slot's first flow event is its show.
        assertEquals("show", flowEvents(1).get(0).getJSONObject("body").getString("actionType"));

        // Posting a changed copy of w1 as a StoryListEvent makes the slot redraw with the new
        // text.
        EventBus.post(new StoryListEvent(new JSONArray().put(banner("Your account is ready"))));
        await(() -> {
            // Advances the main looper's clock by a second on each poll, so main-thread work
            // posted by the refresh gets to run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return findByText(screen, "Your account is ready") != null;
        });
        // Still one request: redrawing the same widget does not post a second show.
        assertEquals(1, harness.server.requests("postFlowEvent").size());
    }

    @Test
    public void anEventThatAWidgetsRuleNamesUpdatesTheWidget() throws Exception {
        // The rule wants Order Placed last used less than 86400000 ms (one day) ago, so nothing
        // shows until that event is tracked; refresh is off.
        JSONObject banner = banner("Thanks for your order").put("shouldRefreshWidget", false).put("userFilters",
                new JSONArray("[{type: 'EVENT', key: 'Order Placed', aggregate: 'LAST_USED', relation: 'LESS_THAN', value: '86400000'}]"));
        Activity activity = start(new JSONArray().put(banner), "home_banner");
        View screen = activity.findViewById(android.R.id.content);
        // Lets pending main-thread work run first, so the absence is checked after it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(findByText(screen, "Thanks for your order"));
        // Tracking the event satisfies the rule and also sends the event itself, read back below
        // from the first sendEvents request.
        CampaignTrigger.trackEventInContext("Order Placed", new JSONObject(), activity);
        await(() -> findByText(screen, "Thanks for your order") != null);
        assertEquals("Order Placed", harness.server.requests("sendEvents").get(0).getJSONObject("body")
                .getJSONArray("eventsData").getJSONObject(0).getString("eventName"));
    }

    @Test
    public void theFlutterWidgetViewReportsItsSizeAndAnswersTheDartSidesChangeCheck() throws Exception {
        // The widget is loaded but the activity's slot is for unused, so the home_banner view in
        // this test is the Flutter platform view.
        start(new JSONArray().put(banner("Open an account today")), "unused");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> toDart = new ArrayList<>();
        // Fake Dart side: keeps what the SDK sends on the widget's event channel, decoded as JSON,
        // and answers every message with null.
        DartExecutor.setDartSide((channel, message, reply) -> {
            if (channel.equals("plotlineWidgetEvents_home_banner")) toDart.add(JSONMessageCodec.INSTANCE.decodeMessage(message));
            reply.reply(null);
        });
        // Creation params travel as raw bytes, so the map is encoded and copied out; rewind makes
        // remaining() count the whole buffer from the start.
        ByteBuffer params = StandardMessageCodec.INSTANCE.encodeMessage(Map.of("testId", "home_banner"));
        byte[] bytes = new byte[params.rewind().remaining()];
        params.get(bytes);
        // Creates platform view 3 of the plugin's type with testId home_banner, as a create call
        // from Dart would.
        host.getFlutterEngine().getDartExecutor().dispatchMessageFromDart("flutter/platform_views", StandardMethodCodec.INSTANCE.encodeMethodCall(
                new MethodCall("create", Map.of("id", 3, "viewType", PlotlineFlutterPlugin.VIEW_TYPE, "params", bytes))), reply -> { });
        View widget = host.getFlutterEngine().getPlatformViewsController().getPlatformViewById(3).getView();
        host.setContentView(widget);
        await(() -> findByText(widget, "Open an account today") != null && !toDart.isEmpty());
        // The first message is the view's size report; a positive height shows it laid out the
        // banner.
        JSONObject size = (JSONObject) toDart.get(0);
        assertEquals("plotlineWidgetDimensions", size.getString("method"));
        assertTrue(size.getInt("height") > 0);
        // Sends Dart's change check; the widget has not changed since creation, so the answer on
        // the same channel carries didWidgetChange false.
        host.getFlutterEngine().getDartExecutor().dispatchMessageFromDart("plotlineWidgetEvents_home_banner",
                JSONMessageCodec.INSTANCE.encodeMessage(new JSONObject().put("event", "checkForWidgetChange")), reply -> { });
        await(() -> toDart.toString().contains("didWidgetChange\":false"));
    }

    Activity startStories() throws Exception {
        // Robolectric's stand-in animation runner can't run the fade-in the player gives its window.
        ShadowView.setUseRealViewAnimations(true);
        File slide = new File(EngageHarness.app().getCacheDir(), "slide.png");
        try (FileOutputStream out = new FileOutputStream(slide)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return start(new JSONArray().put(new JSONObject(String.format(STORIES, Uri.fromFile(slide)))), "home_stories");
    }

    @Test
    public void aStoryOpensFromItsWidgetAndPlaysItsSlidesInTurn() throws Exception {
        Activity activity = startStories();
        View screen = activity.findViewById(android.R.id.content);
        await(() -> findByText(screen, "Markets") != null);
        ((View) findByText(screen, "Markets").getParent()).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The second flow event, index 1, is the first slide's: story st1, slide sl1.
        JSONObject first = flowEvents(2).get(1).getJSONObject("body");
        assertEquals("st1", first.getString("storyId"));
        assertEquals("sl1", first.getString("slideId"));
        // Steps the clock in 500 ms idles until the 2000 ms slide runs out and the next slide's
        // event is posted.
        await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return harness.server.requests("postFlowEvent").size() >= 3;
        });
        JSONObject second = flowEvents(3).get(2).getJSONObject("body");
        assertEquals("sl2", second.getString("slideId"));
        // sl2 is the story's last slide, so its event is marked completed.
        assertTrue(second.getBoolean("isCompleted"));
    }

    @Test
    public void aStoryAskedForBySlideOpensOnThatSlide() throws Exception {
        Activity activity = startStories();
        PlotlineSdk.showWidgetFor(activity, "st1", "sl2");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // One-element array so the lambda can write it; optString with slide[0] as default keeps
        // the last slideId seen and skips events that have none.
        String[] slide = new String[1];
        await(() -> {
            for (JSONObject sent : harness.server.requests("postFlowEvent")) slide[0] = sent.optJSONObject("body").optString("slideId", slide[0]);
            return slide[0] != null;
        });
        // Opening by slide id reports sl2, not the story's first slide.
        assertEquals("sl2", slide[0]);
    }

    @Test
    public void aStoryAskedForFromTheApplicationOpensOverTheCurrentActivity() throws Exception {
        Activity activity = startStories();
        // An application context, not an activity; the dialog must still land on the activity
        // start created.
        PlotlineSdk.showWidgetFor(EngageHarness.app(), "st1", null);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertSame(activity, CampaignTrigger.findActivity(ShadowDialog.getLatestDialog().getContext()));
    }
}
