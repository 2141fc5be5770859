/*
 * Renders one single-choice question as a card, where tapping an option answers at once and there
 * is no submit button. The constructor takes the question at index, copies its JSON options,
 * inflates and styles the layout, and adds one OptionTileView per option. Each tile gets a
 * callback bound to submitChoice, which reports that one option id with the flag false. The close
 * button reports a skip with the flag true and an empty list.
 */
package app.poll.view;

import callbacks.AnswerListener;

import app.plotline.view.DebugLog;
import app.plotline.view.StyleResolver;
import app.plotline.view.ViewBinder;

import app.engagement.Question;

import ui.options.OptionTileView;

import app.trigger2.AppResources;

import app.video.ViewUtils;

import android.content.Context;
import android.graphics.Color;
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

public class SingleChoiceCard extends LinearLayout {

    public AnswerListener listener;
    public Integer index;
    public Question item;
    public List<JSONObject> options;

    public SingleChoiceCard(Context context, Integer index, List<Question> questions, AnswerListener listener, Boolean isLastActive) {
        super(context);
        this.listener = listener;
        this.index = index;
        this.item = questions.get(index);

        this.options = new ArrayList<>();

        // Entries that are not JSON objects are logged and dropped, so fewer tiles than raw
        // entries may appear.
        for (int i=0; i<item.options.length(); i++) {
            try {
                options.add(item.options.getJSONObject(i));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }



        View.inflate(this.getContext(), AppResources.LayoutNotifRes.singleChoiceLayout, this);
        LinearLayout container = (LinearLayout) findViewById(AppResources.IdRes.singleChoiceContainer);
        int containerColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.defaultBackground);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setBackground(util.ViewUtils.createRoundedBackground(StyleResolver.cornerRadius, containerColor));



        ImageView closeButton = (ImageView) findViewById(AppResources.IdRes.closeButton);
        // A skip is reported at once with no answers.
        closeButton.setOnClickListener(view -> skip(listener, index, view));

        int primaryColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.primaryColor, AppResources.ColorRes.defaultPrimary);

        closeButton.setImageDrawable(StyleResolver.tintedDrawable(this.getContext(), AppResources.DrawableRes.closeIcon, primaryColor));
        if (this.item.hideClose) closeButton.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(AppResources.IdRes.questionImage);
        String imageUrl = this.item.imageUrl;
        // An image URL takes precedence over the animation; a non-positive width keeps the
        // layout's own width.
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

        LinearLayout optionsLayout = (LinearLayout) findViewById(AppResources.IdRes.optionsContainer);

        TextView questionTitle = (TextView) findViewById(AppResources.IdRes.questionTitle);
        int questionTitleColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.titleColor, AppResources.ColorRes.defaultTitle);
        ViewBinder.styleText(questionTitle, this.item.title, questionTitleColor, "TEXT_TYPE_TITLE");
        questionTitle.setText(ViewBinder.buildTitle(context, this.item));

        TextView questionSubtitle = (TextView) findViewById(AppResources.IdRes.questionDescription);
        ViewBinder.styleText(questionSubtitle, this.item.description, primaryColor, "TEXT_TYPE_DESCRIPTION");
        // description must be non-null; an empty one hides the subtitle.
        if (this.item.description.equals("")) {
            questionSubtitle.setVisibility(View.GONE);
        } else  {
            questionSubtitle.setText(this.item.description);
        }

        TextView progressText = (TextView) findViewById(AppResources.IdRes.progressText);
        progressText.setTextColor(primaryColor);
        progressText.setTextSize(StyleResolver.progressTextSize);
        // The progress text is hidden on the last active question.
        if (isLastActive) progressText.setVisibility(View.GONE);

        for (JSONObject optionObj : this.options) {

            try {
                JSONObject iconObj = null;
                // An absent or null icon yields url "" and size 0. Missing ids, texts or icon
                // fields throw, and that option is logged and omitted.
                if (optionObj.has("icon") && !optionObj.isNull("icon")) {
                    iconObj = optionObj.getJSONObject("icon");
                }

                String url = iconObj != null ? iconObj.getString("url") : "";
                int size = iconObj != null ? iconObj.getInt("size") : 0;
                // The callback submits as soon as a tile reports its id, so this card keeps no
                // selection state of its own.
                optionsLayout.addView(new OptionTileView(context, optionObj.getString("optionId"), optionObj.getString("optionText"), url, size, (selectedAnswer) -> submitChoice(listener, index, selectedAnswer)));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        ProgressBar progressBar = (ProgressBar) findViewById(AppResources.IdRes.progressBar);
        int progressBarColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.progressColor, AppResources.ColorRes.defaultProgress);
        int trackColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.progressTrackColor, AppResources.ColorRes.defaultProgressTrack);
        StyleResolver.setProgressColor(progressBar, progressBarColor);
        StyleResolver.setProgressTrackColor(progressBar, trackColor);
        // Integer percent over questions plus one: index 1 of 2 questions gives 200/3 = 66.
        progressBar.setProgress(( (index + 1) * 100) / (questions.size() + 1));

        // null takes the submit-button slot because this card has no submit button.
        ViewBinder.applyStyles(container, questionTitle, questionSubtitle, progressBar, null, closeButton, imageView);
        ViewBinder.applyAlignment(this.item, questionTitle, questionSubtitle);

    }

    public final void skip(AnswerListener listener, Integer index, View view) {
        listener.onAnswer(item.id, index, true, new ArrayList<String>());
    }

    /**
     * Always sends a list with exactly one id, the one the tapped tile passed in.
     */
    public final void submitChoice(AnswerListener listener, Integer index, String id) {
        List<String> selectedAnswers = new ArrayList<>();
        selectedAnswers.add(id);
        listener.onAnswer(item.id, index, false, selectedAnswers);
    }
}
