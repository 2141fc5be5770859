/*
 * Shows a study's questions one card at a time in a full-width dialog at the bottom of the screen.
 * The constructor sizes the window and builds the first card at once; showQuestion asks
 * QuestionViewFactory for each card and passes it onAnswer as the callback. onAnswer either ends
 * the survey on a skip, or submits the answer and moves to the next card or to the end. Every
 * dismissal runs the listener set in the constructor, which calls setUserOptedOut(false).
 */
package app.poll.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;

import app.engagement.Question;
import app.plotline.view.StyleResolver;
import app.trigger2.AppResources;
import app.trigger2.PlotlineSdk;
import plotline.api.PlotlineApi;

/**
 * A study's survey: one question card at a time at the bottom of the screen. Each answer is sent
 * with submitStudyAnswer (completed on the last question) and brings the next card; after the
 * last one the thank-you text shows for two seconds when asked for. A card's close button ends the
 * survey without an answer. Closing hands the screen back to other campaigns.
 */
public class PollDialog extends Dialog {
    public final String studyId;
    public final List<Question> questions;
    public final boolean showThankYou;
    public final String thankYouText;
    public final FrameLayout container;

    public PollDialog(Activity activity, String studyId, List<Question> questions, boolean showThankYou, String thankYouText) {
        super(activity, AppResources.StyleRes.dialogTheme);
        this.studyId = studyId;
        this.questions = questions;
        this.showThankYou = showThankYou;
        this.thankYouText = thankYouText;
        this.container = new FrameLayout(activity);
        setContentView(container);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        // Runs on each way the dialog closes: a skip, the last answer, the thank-you timer, or the
        // user closing it.
        setOnDismissListener(dialog -> PlotlineSdk.getInstance().setUserOptedOut(false));
        // The first card is built before show, so the dialog has content when it appears.
        showQuestion(0);
    }

    public static PollDialog create(Activity activity, String studyId, List<Question> questions, boolean showThankYou, String thankYouText, boolean hideBranding) {
        return new PollDialog(activity, studyId, questions, showThankYou, thankYouText);
    }

    public void showQuestion(int index) {
        // Each card reports back through onAnswer with its index; the last argument is true when
        // there are fewer than two questions.
        QuestionViewFactory factory = new QuestionViewFactory(getContext(), index, questions, this::onAnswer, questions.size() < 2);
        container.removeAllViews();
        // A question the factory gives no view for is treated as skipped, which dismisses the
        // whole survey.
        if (factory.getView() == null) {
            onAnswer(questions.get(index).id, index, true, null);
            return;
        }
        container.addView(factory.getView());
        // The counter goes into whichever of the two ids the card has; for example, index 1 of 3
        // questions shows "2/3".
        for (int id : new int[]{AppResources.IdRes.progressText, AppResources.IdRes.idStatusText}) {
            TextView count = factory.getView().findViewById(id);
            if (count != null) count.setText((index + 1) + "/" + questions.size());
        }
    }

    public void onAnswer(String questionId, Integer index, boolean skipped, List<String> answers) {
        // With 3 questions, index 2 is the last, so its answer is sent as completed.
        boolean last = index == questions.size() - 1;
        // Nothing is submitted for a skip; the survey ends.
        if (skipped) {
            dismiss();
            return;
        }
        // answers is non-null here because skips have already returned; the last flag marks the
        // study as completed.
        PlotlineApi.submitStudyAnswer(studyId, questionId, new JSONArray(answers), last);
        if (!last) {
            showQuestion(index + 1);
        } else if (showThankYou) {
            TextView thanks = new TextView(getContext());
            thanks.setText(thankYouText);
            thanks.setGravity(Gravity.CENTER);
            thanks.setTextSize(18);
            int padding = (int) app.video.ViewUtils.dpToPx(32);
            thanks.setPadding(padding, padding, padding, padding);
            // The card takes the theme's corner radius and backgroundColor, and falls back to the
            // default colour resource when the theme's colour is missing or invalid.
            thanks.setBackground(util.ViewUtils.createRoundedBackground(StyleResolver.cornerRadius,
                    StyleResolver.resolveColor(getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.defaultBackground)));
            container.removeAllViews();
            container.addView(thanks, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The thank-you card stays for 2000 ms before the dialog closes.
            new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 2000);
        } else {
            // After the last answer without a thank-you, the dialog closes at once.
            dismiss();
        }
    }
}
