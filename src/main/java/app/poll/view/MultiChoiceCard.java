/*
 * Renders one multiple-choice question as a card and reports the user's choice through an
 * AnswerListener. The constructor picks the question at index, copies its JSON options into a
 * list, inflates and styles the layout, and adds one OptionView per option to the options
 * container. The close button reports the question with the flag true and no answers. The submit
 * button reports the ids of all selected OptionViews with the flag false. When the question
 * requires an answer, the submit button starts disabled, and the callback handed to every
 * OptionView re-checks the selection through hasSelection to re-enable it.
 */
package app.poll.view;

import callbacks.AnswerListener;

import app.plotline.view.DebugLog;
import app.plotline.view.StyleResolver;
import app.plotline.view.ViewBinder;

import app.engagement.Question;

import ui.options.OptionView;

import app.trigger2.AppResources;

import app.video.ViewUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiChoiceCard extends LinearLayout {

    public AnswerListener listener;
    public Integer index;
    public Question item;
    public MultiChoiceCard.SelectionCallback checkCallback;
    public List<JSONObject> options;
    /**
     * Handed to each OptionView; it stays null unless the question requires an answer, so optional
     * questions give the options no callback.
     */
    public interface SelectionCallback { void check(); }
    public MultiChoiceCard(Context context, Integer index, List<Question> questions, AnswerListener listener, Boolean isLastActive) {
        super(context);
        this.listener = listener;
        this.index = index;
        this.item = questions.get(index);

        this.options = new ArrayList<>();

        // An entry that is not a JSON object is logged and dropped, so options can hold fewer
        // entries than the raw array.
        for (int i=0; i<item.options.length(); i++) {
            try {
                options.add(item.options.getJSONObject(i));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        View.inflate(this.getContext(), AppResources.LayoutNotifRes.multiChoiceLayout, this);
        LinearLayout container = (LinearLayout) findViewById(AppResources.IdRes.multiChoiceContainer);
        int containerColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.defaultBackground);

        container.setBackground(util.ViewUtils.createRoundedBackground(StyleResolver.cornerRadius, containerColor));

        ImageView closeButton = (ImageView) findViewById(AppResources.IdRes.closeButton);
        // Skipping sends true and an empty list, whatever is currently selected.
        closeButton.setOnClickListener(view -> skip(listener, index, view));

        int primaryColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.primaryColor, AppResources.ColorRes.defaultPrimary);

        closeButton.setImageDrawable(StyleResolver.tintedDrawable(this.getContext(), AppResources.DrawableRes.closeIcon, primaryColor));
        if (this.item.hideClose) closeButton.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(AppResources.IdRes.questionImage);
        String imageUrl = this.item.imageUrl;
        // An image URL takes precedence; the animation container is filled only when there is no
        // image. A width of zero dp or less keeps the layout's own width.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            int imageWidth = (int) ViewUtils.dpToPx(this.item.imageWidth);
            if (imageWidth>0) {
                imageView.getLayoutParams().width = imageWidth;
            }
            ViewUtils.loadImage(this.item.imageUrl, context, imageView);
            imageView.setVisibility(View.VISIBLE);

        } else {
            imageView.setVisibility(View.GONE);
            ViewBinder.showAnimation(context, (LinearLayout) findViewById(AppResources.IdRes.animationContainer), (LottieAnimationView) findViewById(AppResources.IdRes.animationView), this.item);
        }

        TextView questionTitle = (TextView) findViewById(AppResources.IdRes.questionTitle);
        int questionTitleColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.titleColor, AppResources.ColorRes.defaultTitle);
        ViewBinder.styleText(questionTitle, this.item.title, questionTitleColor, "TEXT_TYPE_TITLE");
        questionTitle.setText(ViewBinder.buildTitle(context, this.item));

        TextView questionSubtitle = (TextView) findViewById(AppResources.IdRes.questionDescription);
        ViewBinder.styleText(questionSubtitle, this.item.description, primaryColor, "TEXT_TYPE_DESCRIPTION");
        // description must be non-null here; an empty string hides the subtitle instead of showing
        // a blank line.
        if (this.item.description.equals("")) {
            questionSubtitle.setVisibility(View.GONE);
        } else  {
            questionSubtitle.setText(this.item.description);
        }

        TextView submitButton = (TextView) findViewById(AppResources.IdRes.submitButton);

        if (this.item.requiresAnswer) {
            // re-evaluates the submit button whenever the selection changes
            this.checkCallback = () -> updateButtonState(submitButton);
        }

        LinearLayout optionsLayout = (LinearLayout) findViewById(AppResources.IdRes.optionsContainer);

        // An option with no icon, or a null icon, gets url "" and size 0. A missing optionId or
        // optionText, or an icon without url or size, throws, and that option is logged and left
        // out.
        for (JSONObject optionObj : this.options) {
            try {

                JSONObject iconObj = null;
                if (optionObj.has("icon") && !optionObj.isNull("icon")) {
                    iconObj = optionObj.getJSONObject("icon");
                }

                String url = iconObj != null ? iconObj.getString("url") : "";
                int size = iconObj != null ? iconObj.getInt("size") : 0;
                optionsLayout.addView(new OptionView(context, optionObj.getString("optionId"), optionObj.getString("optionText"), url, size, checkCallback));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }

        ProgressBar progressBar = (ProgressBar) findViewById(AppResources.IdRes.progressBar);
        int progressBarColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.progressColor, AppResources.ColorRes.defaultProgress);
        int trackColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.progressTrackColor, AppResources.ColorRes.defaultProgressTrack);
        StyleResolver.setProgressColor(progressBar, progressBarColor);
        StyleResolver.setProgressTrackColor(progressBar, trackColor);
        // Integer percent with one extra step in the denominator, so the first question never
        // shows as complete: index 0 of 3 questions gives 100/4 = 25, and index 2 gives 300/4 =
        // 75.
        progressBar.setProgress(( (index + 1) * 100) / (questions.size() + 1));

        TextView progressText = (TextView) findViewById(AppResources.IdRes.progressText);
        progressText.setTextColor(primaryColor);
        progressText.setTextSize(StyleResolver.progressTextSize);
        // On the last active question the progress text is hidden.
        if (isLastActive) progressText.setVisibility(View.GONE);

        int colorButton = StyleResolver.resolveColor(this.getContext(), StyleResolver.buttonColor, AppResources.ColorRes.defaultButton);
        submitButton.setBackground(StyleResolver.createBackground(this.getContext(), AppResources.DrawableRes.buttonBackground, StyleResolver.ThemeRefs.radius, colorButton, 0, 0));

        int colorButtonText = StyleResolver.resolveColor(this.getContext(), StyleResolver.buttonTextColor, AppResources.ColorRes.defaultButtonText);
        ViewBinder.styleText(submitButton, this.item.buttonText, colorButtonText,  "TEXT_TYPE_BUTTON_TEXt");
        // Starts disabled; only checkCallback, and so a change in option selection, can enable it
        // again.
        if (this.item.requiresAnswer) {
            ViewBinder.setButtonEnabled(submitButton, false);
        }

        submitButton.setText(this.item.buttonText);
        submitButton.setVisibility(View.VISIBLE);

        // A themed button width of -1 stretches the button across the card and centers its label.
        if (StyleResolver.buttonWidth == -1) {
            submitButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            submitButton.setGravity(Gravity.CENTER);
        }

        // The selection is read at click time, not when the card is built.
        submitButton.setOnClickListener(view -> submitSelection(optionsLayout, listener, index, view));

        ViewBinder.applyStyles(container, questionTitle, questionSubtitle, progressBar, submitButton, closeButton, imageView);
        ViewBinder.applyAlignment(this.item, questionTitle, questionSubtitle);
    }

    public final void skip(AnswerListener listener, Integer index, View view) {

        listener.onAnswer(item.id, index, true, new ArrayList<String>());
    }

    /**
     * Collects ids in display order, and the cast assumes every child of the container is an
     * OptionView, as the constructor adds them. With nothing selected, an empty list is sent with
     * the flag false.
     */
    public final void submitSelection(LinearLayout optionsLayout, AnswerListener listener, Integer index, View view) {
        List<String> selectedAnswers = new ArrayList<>();
        for (int i=0; i<optionsLayout.getChildCount();i++) {
            OptionView option = (OptionView) optionsLayout.getChildAt(i);

            if (option.isSelected()) selectedAnswers.add(option.getOptionId());
        }
        listener.onAnswer(item.id, index, false, selectedAnswers);
    }

    public final void updateButtonState(TextView button) { ViewBinder.setButtonEnabled(button, hasSelection()); }
    /**
     * Looks the options container up again by id and returns true at the first selected
     * OptionView; non-OptionView children are ignored rather than cast.
     */
    public boolean hasSelection() {
        LinearLayout optionsLayout = (LinearLayout) findViewById(AppResources.IdRes.optionsContainer);
        for (int i=0; i<optionsLayout.getChildCount(); i++) {
            View child = optionsLayout.getChildAt(i);
            if (child instanceof OptionView && ((OptionView) child).isSelected()) return true;
        }
        return false;
    }


}
