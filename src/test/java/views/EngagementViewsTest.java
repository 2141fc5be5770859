/*
 * Robolectric tests that drive the engagement SDK's views against a local EngageServer and check
 * both what appears on screen and which requests reach the server. setUp starts the server on a
 * free port and points PlotlineSdk's API base URL at it before each test builds an activity, so
 * every tracked event lands in that server's request log. The static helpers awaitRequests,
 * findByText, step and LAYOUT are shared by the other test classes in this package. Tests that
 * skip startFlow set FlowManager's activeDialog themselves before calling show2.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.engagement.Question;
import app.engagement.SlideNode;
import app.engagement.Step;
import app.poll.view.PollDialog;
import app.trigger2.FlowManager;
import app.trigger2.PlotlineSdk;
import app.video.AdViewBinder;
import badge.BadgeView;
import standin.engageserver.EngageServer;
import tooltip.BannerOverlay;

/** The engagement SDK's views: step windows and their actions, surveys, and the layout rules. */
@RunWith(RobolectricTestRunner.class)
public class EngagementViewsTest {
    EngageServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new EngageServer(0, new JSONObject()).start();
        PlotlineSdk.getInstance().setApiBaseUrl(server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the server log every 50 ms, giving up after 100 tries (about five seconds), and then
     * returns the list as it stands. It can therefore hold fewer than count entries, so a caller's
     * get(0) fails with an index error rather than hanging.
     */
    static List<JSONObject> awaitRequests(EngageServer server, String call, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.requests(call).size() < count; i++) {
            Thread.sleep(50);
        }
        return server.requests(call);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string exactly, or null if none matches. A TextView that matches is returned without
     * looking at its children.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Builds a bare Step with the fixed id "step-1", which the listeners and assertions in these
     * tests compare against, and the layout parsed from lenient JSON.
     */
    static Step step(String type, String layout) throws Exception {
        Step step = new Step();
        step.stepId = "step-1";
        step.stepType = type;
        step.layout = new SlideNode(new JSONObject(layout));
        return step;
    }

    /**
     * A column with one label and one button whose END action dismisses the step; its button id
     * "btn-start" is what click events are expected to report.
     */
    static final String LAYOUT = "{type: 'COLUMN', children: [{type: 'TEXT', text: 'Open your account'},"
            + " {type: 'BUTTON', text: 'Start', button: {id: 'btn-start', action: 'END', shouldDismiss: true}}]}";

    @Test
    public void modalStepShowsItsContentAndItsButtonEndsTheStepAndIsTracked() throws Exception {
        Step step = step(Step.MODAL, LAYOUT);
        List<String> ended = new ArrayList<>();
        FlowManager.DialogHandle[] handle = new FlowManager.DialogHandle[1];
        FlowManager.executeStep(activity, step, new FlowManager.FlowEventListener() {
            public void onStepShown(String stepId) { }
            public void onStepSkipped(String stepId, String reason) { }
            public void onStepEnd(String stepId) { ended.add(stepId); }
        }, (dialog, sound, vibration) -> handle[0] = dialog);
        assertNotNull(handle[0]);
        // startFlow would normally set activeDialog; executeStep does not, so the test sets it by
        // hand before showing.
        FlowManager.getInstance().activeDialog = handle[0];
        handle[0].show2();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(findByText(root, "Open your account"));
        findByText(root, "Start").performClick();
        // The button's END action has to both fire onStepEnd for the step id and close the window,
        // and the click is then posted as a completed flow event.
        assertEquals(List.of("step-1"), ended);
        assertFalse(handle[0].isShowing());
        JSONObject click = awaitRequests(server, "postFlowEvent", 1).get(0).getJSONObject("body");
        assertEquals("click", click.getString("actionType"));
        assertEquals("btn-start", click.getString("action"));
        assertTrue(click.getBoolean("isCompleted"));
    }

    @Test
    public void eachWindowedStepTypeGetsItsOwnWindowAndABrokenLayoutNone() throws Exception {
        for (String type : new String[]{Step.MODAL, Step.BOTTOMSHEET, Step.FULLPAGEMODAL, Step.ACTIVITY}) {
            FlowManager.DialogHandle[] handle = new FlowManager.DialogHandle[1];
            FlowManager.showStepByType(step(type, LAYOUT), activity, null, (dialog, s, v) -> handle[0] = dialog, null, null);
            assertNotNull(type, handle[0]);
        }
        // The handle is seeded with a non-null overlay, so the later assertNull only passes if the
        // callback really ran and handed over null for a layout that has no type.
        FlowManager.DialogHandle[] handle = {new BannerOverlay(activity, step(Step.TOOLTIP, LAYOUT), new RectF(), null)};
        FlowManager.showStepByType(step(Step.MODAL, "{children: []}"), activity, null, (dialog, s, v) -> handle[0] = dialog, null, null);
        assertNull(handle[0]);
    }

    @Test
    public void surveyShowsItsQuestionsInTurnAndSendsEachAnswer() throws Exception {
        List<Question> questions = Question.parseList(new JSONArray("[{questionId: 'q1', questionType: 'MCQ_SINGLE_CHOICE', title: 'What brought you here?',"
                + " options: [{optionId: 'opt-a', optionText: 'Investing'}, {optionId: 'opt-b', optionText: 'Trading'}]},"
                + " {questionId: 'q2', questionType: 'TEXT', title: 'Anything else?'}]"));
        PollDialog poll = PollDialog.create(activity, "study-1", questions, true, "Thank you", false);
        poll.show();
        ShadowLooper.idleMainLooper();
        View root = poll.getWindow().getDecorView();
        assertNotNull(findByText(root, "What brought you here?"));
        ((View) findByText(root, "Trading").getParent()).performClick();
        // The survey moves on to the next question after a delay, so the looper is advanced 600 ms
        // before checking for the second title.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(findByText(root, "Anything else?"));
        EditText input = root.findViewById(app.trigger2.AppResources.IdRes.answerInput);
        input.setText("More charts");
        findByText(root, "Submit").performClick();
        assertNotNull(findByText(root, "Thank you"));
        List<JSONObject> answers = awaitRequests(server, "submitStudyAnswer", 2);
        JSONObject first = answers.get(0).getJSONObject("body");
        JSONObject second = answers.get(1).getJSONObject("body");
        assertEquals("q1", first.getString("questionId"));
        // A choice answer is sent as the option's id in a one-element array, and isCompleted is
        // false until the last question has been answered.
        assertEquals("opt-b", first.getJSONArray("answer").getString(0));
        assertFalse(first.getBoolean("isCompleted"));
        assertEquals("More charts", second.getJSONArray("answer").getString(0));
        assertTrue(second.getBoolean("isCompleted"));
    }

    @Test
    public void theMockStudyShowsItsQuestionsAndTakesAnswers() throws Exception {
        PlotlineSdk.showMockStudy(activity);
        ShadowLooper.idleMainLooper();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findByText(root, "How likely are you to recommend us?"));
        // The built-in mock study is expected to ask a score question, then a choice question with
        // a "Trading" option, then a question titled "Anything else?".
        findByText(root, "9").performClick();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        ((View) findByText(root, "Trading").getParent()).performClick();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(findByText(root, "Anything else?"));
        List<JSONObject> answers = awaitRequests(server, "submitStudyAnswer", 2);
        assertEquals("[\"9\"]", answers.get(0).getJSONObject("body").getJSONArray("answer").toString());
        // The mock study's option id is expected to be "b", so the answer array carries that id
        // rather than the visible text.
        assertEquals("[\"b\"]", answers.get(1).getJSONObject("body").getJSONArray("answer").toString());
    }

    @Test
    public void anchoredContentGoesOnTheStepsSideUnlessItDoesNotFitAndStaysOnScreen() {
        // The anchor spans y 400 to 450 and x 100 to 300. The content is 200 high on a 1000-high
        // screen with a gap of 10.
        RectF anchor = new RectF(100, 400, 300, 450);
        // BOTTOM puts the content below the anchor: 450 + 10 = 460.
        assertEquals(460f, BannerOverlay.placeVertically(anchor, 200, 1000, "BOTTOM", 10), 0.01);
        // TOP puts it above: 400 − 10 − 200 = 190.
        assertEquals(190f, BannerOverlay.placeVertically(anchor, 200, 1000, "TOP", 10), 0.01);
        // A 500-high box above the anchor would start at 400 − 10 − 500 = −110, off screen, so it
        // is expected to flip below to 460.
        assertEquals(460f, BannerOverlay.placeVertically(anchor, 500, 1000, "TOP", 10), 0.01);
        // Below an anchor ending at 850, the content would run from 860 to 1060, past 1000, so it
        // flips above: 800 − 10 − 200 = 590.
        assertEquals(590f, BannerOverlay.placeVertically(new RectF(100, 800, 300, 850), 200, 1000, "BOTTOM", 10), 0.01);
        assertEquals(0f, BannerOverlay.placeHorizontally(anchor, 600, 1080), 0.01);
        // A 600-wide box near the right edge is expected at 480, so that 480 + 600 = 1080 keeps it
        // on screen; the first case is expected at 0, the left edge.
        assertEquals(480f, BannerOverlay.placeHorizontally(new RectF(1000, 0, 1080, 10), 600, 1080), 0.01);
        float[] badge = BadgeView.badgePosition(anchor, 20, 10);
        assertEquals(290f, badge[0], 0.01);
        // A 20-by-10 badge is centred on the anchor's top-right corner: x = 300 − 20/2 = 290 and y
        // = 400 − 10/2 = 395.
        assertEquals(395f, badge[1], 0.01);
    }

    @Test
    public void layoutNodesAreSizedByTheirWidthAndHeightAndPlacedByTheirMargins() throws Exception {
        // width −1 maps to MATCH_PARENT and height 0 to WRAP_CONTENT. The margins array is read in
        // top, left, bottom, right order, as the assertions below check.
        SlideNode node = new SlideNode(new JSONObject("{type: 'TEXT', text: 'x', width: -1, height: 0, margins: [4, 8, 12, 16]}"));
        ViewGroup.MarginLayoutParams params = AdViewBinder.layoutParams(node);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        float density = activity.getResources().getDisplayMetrics().density;
        // Margins are converted from dp with rounding, while a fixed width is truncated by an int
        // cast, so the two use different expected formulas.
        assertEquals(Math.round(8 * density), params.leftMargin);
        assertEquals(Math.round(4 * density), params.topMargin);
        assertEquals(Math.round(16 * density), params.rightMargin);
        assertEquals(Math.round(12 * density), params.bottomMargin);
        SlideNode fixed = new SlideNode(new JSONObject("{type: 'TEXT', width: 120, height: 48}"));
        assertEquals((int) (120 * density), AdViewBinder.layoutParams(fixed).width);
        // A ROW node becomes a horizontal LinearLayout that holds one view for each child node.
        LinearLayout row = (LinearLayout) AdViewBinder.createView(activity, new SlideNode(new JSONObject("{type: 'ROW', children: [{type: 'TEXT'}, {type: 'TEXT'}]}")), new Step(), null, true);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertEquals(2, row.getChildCount());
    }
}
