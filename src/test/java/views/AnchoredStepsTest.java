package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static views.EngagementViewsTest.findByText;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.engagement.RectPair;
import engage.EngageHarness;
import app.engagement.Step;
import app.plotline.view.ElementLocator;
import app.trigger2.FlowManager;
import app.trigger2.PlotlineSdk;
import app.video.ElementTracker;
import standin.engageserver.EngageServer;

/** Steps anchored to an element of the screen, and the element lookup in native views and WebViews. */
@RunWith(RobolectricTestRunner.class)
public class AnchoredStepsTest {
    EngageHarness harness;
    EngageServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        harness = new EngageHarness("{}");
        server = harness.server;
        // Clears the static locator that an earlier test in this JVM may have left, before the SDK
        // starts again.
        ElementLocator.instance = null;
        harness.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        TextView buy = new TextView(activity);
        buy.setText("Buy");
        // The lookup matches an element by this tag, which is the clientElementId the steps and
        // lookups use.
        buy.setTag("buy_button");
        screen.addView(buy, new FrameLayout.LayoutParams(200, 80));
        activity.setContentView(screen);
        // Robolectric leaves the window's app visibility off, so no view counts as seen by the user.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachAnchoredStepShowsBesideItsElementAndItsButtonIsTracked() throws Exception {
        String[] types = {Step.TOOLTIP, Step.SPOTLIGHT, Step.BANNER, Step.COACHMARK, Step.BADGE};
        for (int i = 0; i < types.length; i++) {
            Step step = EngagementViewsTest.step(types[i], EngagementViewsTest.LAYOUT);
            step.clientElementId = "buy_button";
            // Making the current screen a trigger event lets the step qualify on this activity.
            step.triggerEvents.add(PlotlineSdk.getInstance().getCurrentScreen());
            List<String> ended = new ArrayList<>();
            // A one-slot array lets the callback hand the dialog out of the lambda.
            FlowManager.DialogHandle[] handle = new FlowManager.DialogHandle[1];
            FlowManager.executeStep(activity, step, new FlowManager.FlowEventListener() {
                public void onStepShown(String stepId) { }
                public void onStepSkipped(String stepId, String reason) { }
                public void onStepEnd(String stepId) { ended.add(stepId); }
            }, (dialog, sound, vibration) -> handle[0] = dialog);
            ShadowLooper.idleMainLooper();
            assertNotNull(types[i], handle[0]);
            // Registers the handle as FlowManager's active dialog before it is shown.
            FlowManager.getInstance().activeDialog = handle[0];
            handle[0].show2();
            ShadowLooper.idleMainLooper();
            View decor = activity.getWindow().getDecorView();
            assertNotNull(types[i], findByText(decor, "Open your account"));
            findByText(decor, "Start").performClick();
            assertFalse(types[i], handle[0].isShowing());
            assertEquals(List.of("step-1"), ended);
            // Each type's click adds one postFlowEvent, so after type i the server has i+1 of them
            // in total.
            assertEquals(i + 1, EngagementViewsTest.awaitRequests(server, "postFlowEvent", i + 1).size());
        }
    }

    @Test
    public void anElementIsFoundByItsTagOrInTheAttachedWebViewAndAMissingOneIsNot() throws Exception {
        RectPair[] found = new RectPair[2];
        boolean[] answered = new boolean[1];
        // An empty URL and a native tag, so the lookup searches views. With zero padding, the
        // width is the view's own 200.
        ElementTracker.getInstance().getElementProvider().showInterstitial(activity, "", "buy_button", null, rects -> found[0] = rects);
        ShadowLooper.idleMainLooper();
        assertEquals(200f, found[0].paddedRect(0, 0).width(), 0.01);
        ElementTracker.getInstance().getElementProvider().showInterstitial(activity, "", "sell_button", null, rects -> answered[0] = rects == null);
        // No idle happened in between, so a missing tag is answered with null right away.
        assertTrue(answered[0]);

        WebView page = new WebView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(page);
        PlotlineSdk.attachWebViewToActivity(page, activity);
        PlotlineSdk.getInstance().setCurrentScreen("a:" + activity.getLocalClassName());
        ElementTracker.getInstance().getElementProvider().showInterstitial(activity, "example.com", "pay", null, rects -> found[1] = rects);
        ShadowLooper.idleMainLooper();
        Matcher id = Pattern.compile("viewPosition\\((\\d+), JSON").matcher(shadowOf(page).getLastLoadedUrl());
        assertTrue(id.find());
        Object bridge = shadowOf(page).getJavascriptInterface("PlotlineNative");
        ((ElementLocator.JsBridge) bridge).viewPosition(id.group(1), "{\"x\": 10, \"y\": 20, \"width\": 100, \"height\": 40}");
        ShadowLooper.idleMainLooper();
        float density = activity.getResources().getDisplayMetrics().density;
        RectF rect = found[1].paddedRect(0, 0);
        assertEquals(100 * density, rect.width(), 1);
        assertEquals(40 * density, rect.height(), 1);

        // Requests the page never answers are dropped in time, so a later one still goes out.
        for (int i = 0; i < 11; i++) {
            ElementTracker.getInstance().getElementProvider().showInterstitial(activity, "example.com", "pay", null, rects -> { });
        }
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        ElementTracker.getInstance().getElementProvider().showInterstitial(activity, "example.com", "pay", null, rects -> { });
        assertEquals(1, ElementLocator.getInstance().pendingCallbacks.size());
    }
}
