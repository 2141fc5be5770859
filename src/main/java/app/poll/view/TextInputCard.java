/*
 * Renders one free-text question as a card: an input field with the question's hint, a submit
 * button and a close button. The constructor takes the question at index, inflates and styles the
 * layout, and wires the buttons to the AnswerListener. Submit sends the field's current text as a
 * one-element list with the flag false; close sends the flag true and an empty list. When the
 * question requires an answer, a TextWatcher keeps the submit button disabled until the trimmed
 * input is non-empty.
 */
package app.poll.view;

import callbacks.AnswerListener;

import app.plotline.view.DebugLog;
import app.plotline.view.StyleResolver;
import app.plotline.view.ViewBinder;

import app.engagement.Question;

import app.trigger2.AppResources;

import app.video.ViewUtils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

public class TextInputCard extends LinearLayout {

    public AnswerListener listener;
    public Integer index;
    public Question item;
    public TextInputCard(Context context, Integer index, List<Question> questions, AnswerListener listener, Boolean isLastActive) {
        super(context);
        this.listener = listener;
        this.index = index;
        this.item = questions.get(index);
        View.inflate(this.getContext(), AppResources.LayoutNotifRes.textInputLayout, this);
        LinearLayout container = (LinearLayout) findViewById(AppResources.IdRes.textInputContainer);

        int containerColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.defaultBackground);
        container.setBackground(util.ViewUtils.createRoundedBackground(StyleResolver.cornerRadius, containerColor));

        ImageView closeButton = (ImageView) findViewById(AppResources.IdRes.closeButton);
        // Closing reports a skip immediately, discarding any typed text.
        closeButton.setOnClickListener(view -> skip(listener, index, view));

        int primaryColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.primaryColor, AppResources.ColorRes.defaultPrimary);

        closeButton.setImageDrawable(StyleResolver.tintedDrawable(this.getContext(), AppResources.DrawableRes.closeIcon, primaryColor));

        if (this.item.hideClose) closeButton.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(AppResources.IdRes.questionImage);
        String imageUrl = this.item.imageUrl;
        // An image URL wins over the animation; a width of zero dp or less keeps the layout's
        // width.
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
        // description must be non-null; an empty one hides the subtitle.
        if (this.item.description.equals("")) {
            questionSubtitle.setVisibility(View.GONE);
        } else  {
            questionSubtitle.setText(this.item.description);
        }

        ProgressBar progressBar = (ProgressBar) findViewById(AppResources.IdRes.progressBar);
        int progressBarColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.progressColor, AppResources.ColorRes.defaultProgress);
        int trackColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.progressTrackColor, AppResources.ColorRes.defaultProgressTrack);
        StyleResolver.setProgressColor(progressBar, progressBarColor);
        StyleResolver.setProgressTrackColor(progressBar, trackColor);
        // Integer percent over questions plus one: index 0 of 1 question gives 100/2 = 50.
        progressBar.setProgress(( (index + 1) * 100) / (questions.size() + 1));

        TextView progressText = (TextView) findViewById(AppResources.IdRes.progressText);
        progressText.setTextColor(primaryColor);
        progressText.setTextSize(StyleResolver.progressTextSize);
        // The progress text is hidden on the last active question.
        if (isLastActive) progressText.setVisibility(View.GONE);

        EditText text = (EditText) findViewById(AppResources.IdRes.answerInput);

        text.setHint(this.item.hint);

        int borderColor = StyleResolver.resolveColor(this.getContext(), StyleResolver.inputBorderColor, AppResources.ColorRes.defaultInputBorder);
        int colorBackground = StyleResolver.resolveColor(this.getContext(), StyleResolver.inputBackgroundColor, AppResources.ColorRes.defaultInputBackground);
        int colorText = StyleResolver.resolveColor(this.getContext(), StyleResolver.inputTextColor, AppResources.ColorRes.defaultInputText);

        // The input gets a 1-unit border in the resolved border color over the resolved input
        // background, with the theme radius.
        text.setBackground(StyleResolver.createBorderedBackground(this.getContext(), AppResources.DrawableRes.inputBackground, borderColor, 1, colorBackground, StyleResolver.ThemeRefs.radius));
        text.setHintTextColor(primaryColor);
        ViewBinder.configureInput(text, true);

        // Styled with the field's text as it is at build time, before the user types.
        ViewBinder.styleText(text, text.getText().toString(), colorText, "TEXT_TYPE_OPTION_TEXT");

        TextView submitButton = (TextView) findViewById(AppResources.IdRes.submitButton);
        if (StyleResolver.buttonWidth == -1 && submitButton!=null) {
            submitButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        }
        int colorButton = StyleResolver.resolveColor(this.getContext(), StyleResolver.buttonColor, AppResources.ColorRes.defaultButton);
        submitButton.setBackground(StyleResolver.createBackground(this.getContext(), AppResources.DrawableRes.buttonBackground, StyleResolver.ThemeRefs.radius, colorButton, 0, 0));

        int colorButtonText = StyleResolver.resolveColor(this.getContext(), StyleResolver.buttonTextColor, AppResources.ColorRes.defaultButtonText);
        ViewBinder.styleText(submitButton, this.item.buttonText, colorButtonText,  "TEXT_TYPE_BUTTON_TEXt");

        submitButton.setText(this.item.buttonText);
        submitButton.setVisibility(View.VISIBLE);

        // Besides stretching the button, a themed width of -1 also centers its label.
        if (StyleResolver.buttonWidth == -1) {
            submitButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            submitButton.setGravity(Gravity.CENTER);
        }

        // The text is read when the button is clicked, so every edit up to the tap is included.
        submitButton.setOnClickListener(view -> submitText(text, listener, index, view));
        if (this.item.requiresAnswer) {
            // the submit button stays disabled while the input is blank
            ViewBinder.setButtonEnabled(submitButton, false);


            text.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void afterTextChanged(Editable s) {}

                // Checks the trimmed text, so whitespace alone keeps the button disabled: "  "
                // disables it and " a " enables it.
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        ViewBinder.setButtonEnabled(submitButton, !text.getText().toString().trim().isEmpty());
                    } catch (Exception e){
                        DebugLog.logException(e);
                    }
                }
            });
        }

        ViewBinder.applyStyles(container, questionTitle, questionSubtitle, progressBar, submitButton, closeButton, imageView);
        ViewBinder.applyAlignment(this.item, questionTitle, questionSubtitle);

    }

    public final void skip(AnswerListener listener, Integer index, View view) {
        listener.onAnswer(item.id, index, true, new ArrayList<String>());
    }

    /**
     * Sends the text untrimmed as the only list element; if an answer is not required, this can be
     * an empty string.
     */
    public final void submitText(EditText textField, AnswerListener listener, Integer index, View view) {
        List<String> enteredText = new ArrayList<>();
        enteredText.add(textField.getText().toString());
        listener.onAnswer(item.id, index, false, enteredText);
    }
}
