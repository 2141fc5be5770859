/*
 * Runs a survey from end to end: the server's study config is matched against a tracked event, the
 * survey dialog opens and each answered card posts its own submitStudyAnswer request. The study
 * has an NPS scale from 0 to 10 and a three-option multiple-choice card. The test waits on the
 * server log instead of fixed sleeps, except for the 600 ms advance after the score is picked.
 */
package views;

import static engage.EngageHarness.await;
import static org.junit.Assert.assertEquals;
import static views.EngagementViewsTest.findByText;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.trigger2.CampaignTrigger;
import engage.EngageHarness;

/** A survey the server picks for an event, answered on a score scale and a multiple-choice card. */
@RunWith(RobolectricTestRunner.class)
public class SurveyFromStartTest {
    EngageHarness harness;

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void anEventOpensItsSurveyAndEachCardSendsItsAnswer() throws Exception {
        // The study fires on "Order Placed" with no user filters, so the event below is enough to
        // open it.
        harness = new EngageHarness("{flows: [], studies: [{studyId: 'sv1', triggerEvents: ['Order Placed'], userFilters: [], questions: ["
                + "{questionId: 'nps', questionType: 'SCALE_NPS', title: 'Would you recommend us?', minValue: 0, maxValue: 10},"
                + "{questionId: 'why', questionType: 'MCQ_MULTIPLE_CHOICE', title: 'What do you use?', options: ["
                + "{optionId: 'charts', optionText: 'Charts'}, {optionId: 'news', optionText: 'News'}, {optionId: 'ipo', optionText: 'IPOs'}]}]}]}");
        harness.init();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CampaignTrigger.trackEventInContext("Order Placed", new JSONObject(), screen);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog survey = ShadowDialog.getLatestDialog();
        View root = survey.getWindow().getDecorView();
        findByText(root, "9").performClick();
        // Picking a score moves on to the next card after a delay, which the looper has to be
        // advanced past.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        await(() -> findByText(root, "What do you use?") != null);
        ((View) findByText(root, "Charts").getParent()).performClick();
        ((View) findByText(root, "IPOs").getParent()).performClick();
        findByText(root, "Submit").performClick();
        await(() -> harness.server.requests("submitStudyAnswer").size() == 2);
        List<JSONObject> answers = harness.server.requests("submitStudyAnswer");
        JSONObject score = answers.get(0).getJSONObject("body");
        assertEquals("nps", score.getString("questionId"));
        assertEquals("[\"9\"]", score.getJSONArray("answer").toString());
        // The multiple-choice answer lists the chosen option ids, charts and ipo, not their
        // visible texts.
        assertEquals("[\"charts\",\"ipo\"]", answers.get(1).getJSONObject("body").getJSONArray("answer").toString());
    }
}
