package views;

import static engage.EngageHarness.await;
import static org.junit.Assert.assertEquals;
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
import java.util.List;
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
import app.screenshot.EventBus;
import app.trigger2.PlotlineSdk;
import app.trigger2.PlotlineWidgetView;
import engage.EngageHarness;

/** Widget slots filled from the campaigns the SDK loads at start, and the story player they open. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsAndStoriesTest {
    EngageHarness harness;

    static final String STEP = "{stepId: 'ws1', stepType: 'WIDGET', triggerEvents: [], clientElementId: 'home_banner', delay: 0,"
            + " dismissAfter: 0, showBackdrop: false, backdropColor: '#000000', showCloseButton: false, closeButtonColor: '#000000',"
            + " position: 'CENTER', transitionIn: 'NONE', transitionOut: 'NONE', arrowHeight: 0, arrowWidth: 0, showAnimation: false,"
            + " layout: {type: 'COLUMN', children: [{type: 'TEXT', text: '%s'}]}}";

    static JSONObject banner(String text) throws Exception {
        return new JSONObject("{widgetId: 'w1', clientElementId: 'home_banner', widgetType: 'DEFAULT', fallbackConfig: {enabled: true},"
                + " shouldRefreshWidget: true, refreshInterval: 1000, userFilters: [], widgetStep: " + String.format(STEP, text) + "}");
    }

    static final String STORIES = "{widgetId: 'w2', clientElementId: 'home_stories', widgetType: 'STORIES', userFilters: [],"
            + " content: {storySettings: {}, storiesData: [{storyId: 'st1', thumbnailImg: 'https://cdn.example/t.png', storyTitle: 'Markets',"
            + " userFilters: [], slidesData: [{slideId: 'sl1', url: '%1$s', duration: 2000}, {slideId: 'sl2', url: '%1$s', duration: 2000}]}]}}";

    @After
    public void tearDown() {
        harness.stop();
    }

    Activity start(JSONArray widgets, String elementId) throws Exception {
        harness = new EngageHarness(new JSONObject().put("flows", new JSONArray()).put("widgets", widgets).toString());
        harness.init();
        await(() -> !PlotlineSdk.getInstance().getStoryList().isEmpty());
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(new PlotlineWidgetView(activity, elementId));
        activity.setContentView(screen);
        return activity;
    }

    List<JSONObject> flowEvents(int count) {
        await(() -> harness.server.requests("postFlowEvent").size() >= count);
        return harness.server.requests("postFlowEvent");
    }

    @Test
    public void aWidgetSlotShowsItsWidgetTracksItOnceAndRefreshesWhenItChanges() throws Exception {
        Activity activity = start(new JSONArray().put(banner("Open an account today")), "home_banner");
        View screen = activity.findViewById(android.R.id.content);
        await(() -> findByText(screen, "Open an account today") != null);
        assertEquals("show", flowEvents(1).get(0).getJSONObject("body").getString("actionType"));

        EventBus.post(new StoryListEvent(new JSONArray().put(banner("Your account is ready"))));
        await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return findByText(screen, "Your account is ready") != null;
        });
        assertEquals(1, harness.server.requests("postFlowEvent").size());
    }

    @Test
    public void aStoryOpensFromItsWidgetAndPlaysItsSlidesInTurn() throws Exception {
        // Robolectric's stand-in animation runner can't run the fade-in the player gives its window.
        ShadowView.setUseRealViewAnimations(true);
        File slide = new File(EngageHarness.app().getCacheDir(), "slide.png");
        try (FileOutputStream out = new FileOutputStream(slide)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = start(new JSONArray().put(new JSONObject(String.format(STORIES, Uri.fromFile(slide)))), "home_stories");
        View screen = activity.findViewById(android.R.id.content);
        await(() -> findByText(screen, "Markets") != null);
        ((View) findByText(screen, "Markets").getParent()).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        JSONObject first = flowEvents(2).get(1).getJSONObject("body");
        assertEquals("st1", first.getString("storyId"));
        assertEquals("sl1", first.getString("slideId"));
        await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return harness.server.requests("postFlowEvent").size() >= 3;
        });
        JSONObject second = flowEvents(3).get(2).getJSONObject("body");
        assertEquals("sl2", second.getString("slideId"));
        assertTrue(second.getBoolean("isCompleted"));
    }
}
