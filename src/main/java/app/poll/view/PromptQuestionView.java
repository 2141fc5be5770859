/*
 * Builds one poll card whose only answers are "submit" and "skip", and reports either through the
 * AnswerListener. The constructor reads the question at the given index from the shared list and
 * inflates the prompt layout. It styles each child with StyleResolver colors, each with a resource
 * fallback, and fills the media slot with either a loaded image or an animation. After that,
 * nothing happens until a click. A submit click reports the single answer "SUBMIT" with the skip
 * flag false. A skip click reports an empty answer list with the flag true.
 */
package app.poll.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

import app.plotline.view.StyleResolver;
import app.plotline.view.ViewBinder;
import app.engagement.Question;
import callbacks.AnswerListener;
import app.trigger2.AppResources;
import app.video.ViewUtils;

public class PromptQuestionView extends LinearLayout {

  public Question question;
  public AnswerListener listener;
  public Integer index;

  public PromptQuestionView(Context context, Integer index, List<Question> questions, AnswerListener listener, Boolean hideRatingCount) {
    super(context);
    this.listener = listener;
    this.index = index;
    // questions.get(index) throws for an index outside the list; besides this lookup, the list is
    // used only for its size in the progress computation.
    this.question = questions.get(index);

    // Inflate the layout for this view
    inflate(getContext(), AppResources.LayoutNotifRes.layoutPromptQuestion, this);

    LinearLayout mCard = this.findViewById(AppResources.IdRes.idPromptCard);
    int cardColor = StyleResolver.resolveColor(getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.colorCard);
    mCard.setBackground(util.ViewUtils.createRoundedBackground(StyleResolver.cornerRadius, cardColor));

    ImageView skip = this.findViewById(AppResources.IdRes.idSkipButton);
    // The lambda captures the constructor parameters, not the public fields, so reassigning
    // listener or index on the view later does not change what a click reports; question.id is
    // still read from the field at click time.
    skip.setOnClickListener(v -> onSkipClicked(listener, index, v));

    // Apply icon tint color
    int iconColor = StyleResolver.resolveColor(getContext(), StyleResolver.primaryColor, AppResources.ColorRes.colorIcon);
    Drawable skipIcon = StyleResolver.tintedDrawable(getContext(), AppResources.DrawableRes.drawableSkipIcon, iconColor);
    skip.setImageDrawable(skipIcon);

    // A GONE view takes no clicks, so with hideClose set the submit button is the only way to
    // answer this card.
    if (this.question.hideClose) {
      skip.setVisibility(GONE);
    }

    ImageView imageView = findViewById(AppResources.IdRes.idQuestionImage);
    // A null or empty imageUrl hides the image and hands the animation container to
    // ViewBinder.showAnimation; any other URL shows the image instead.
    if (this.question.imageUrl == null || this.question.imageUrl.isEmpty()) {
      imageView.setVisibility(GONE);
      LinearLayout lottieLayout = this.findViewById(AppResources.IdRes.idLottieContainer);
      LottieAnimationView animationView = this.findViewById(AppResources.IdRes.idLottieView);
      ViewBinder.showAnimation(context, lottieLayout, animationView, this.question);
    } else {
      // imageWidth is treated as dp and converted to pixels; a result of 0 or less keeps the width
      // from the inflated layout, so a question with imageWidth 0 does not collapse the image.
      int mediaWidthDp = (int) ViewUtils.dpToPx(this.question.imageWidth);
      if (mediaWidthDp > 0) {
        imageView.getLayoutParams().width = mediaWidthDp;
      }
      ViewUtils.loadImage(this.question.imageUrl, context, imageView);
      imageView.setVisibility(VISIBLE);
    }

    TextView titleText = this.findViewById(AppResources.IdRes.idTitleText);
    int titleColor = StyleResolver.resolveColor(getContext(), StyleResolver.titleColor, AppResources.ColorRes.colorTitle);
    ViewBinder.styleText(titleText, this.question.title, titleColor, "TEXT_TYPE_TITLE");
    CharSequence title = ViewBinder.buildTitle(context, this.question);
    // styleText receives the raw title, but the text actually displayed is buildTitle's result,
    // because setText runs last.
    titleText.setText(title);

    TextView descriptionText = this.findViewById(AppResources.IdRes.idDescriptionText);
    ViewBinder.styleText(descriptionText, this.question.description, iconColor, "TEXT_TYPE_DESCRIPTION");

    // description must not be null, since equals on null throws; an empty description hides the
    // view rather than leaving a blank line.
    if (this.question.description.equals("")) {
      descriptionText.setVisibility(GONE);
    } else {
      descriptionText.setText(this.question.description);
    }

    ProgressBar progressBar = this.findViewById(AppResources.IdRes.idProgressBar);
    int progressBgColor = StyleResolver.resolveColor(getContext(), StyleResolver.progressTrackColor, AppResources.ColorRes.colorProgressBackground);
    int progressFgColor = StyleResolver.resolveColor(getContext(), StyleResolver.progressColor, AppResources.ColorRes.colorProgressForeground);
    StyleResolver.setProgressTrackColor(progressBar, progressBgColor);
    StyleResolver.setProgressColor(progressBar, progressFgColor);
    // The denominator counts one step more than there are questions, so the bar never reaches 100:
    // with 3 questions, index 0 gives 100*1/4 = 25 and index 2 gives 100*3/4 = 75. Integer
    // division truncates, e.g. 2 questions at index 0 gives 100/3 = 33.
    progressBar.setProgress(100 * (index + 1) / (questions.size() + 1));

    TextView statusText = this.findViewById(AppResources.IdRes.idStatusText);
    statusText.setTextColor(iconColor);
    statusText.setTextSize(StyleResolver.progressTextSize);
    // hideRatingCount is a boxed Boolean, and unboxing a null here throws.
    if (hideRatingCount) {
      statusText.setVisibility(GONE);
    }

    TextView submitButton = this.findViewById(AppResources.IdRes.idSubmitButton);
    int buttonBgColor = StyleResolver.resolveColor(getContext(), StyleResolver.buttonColor, AppResources.ColorRes.colorButtonBackground);
    submitButton.setBackground(StyleResolver.createBackground(getContext(), AppResources.DrawableRes.drawableButtonBackground, StyleResolver.ThemeRefs.radius, buttonBgColor, 0, 0));
    int buttonTextColor = StyleResolver.resolveColor(getContext(), StyleResolver.buttonTextColor, AppResources.ColorRes.colorButtonText);
    ViewBinder.styleText(submitButton, this.question.buttonText, buttonTextColor, "TEXT_TYPE_BUTTON_TEXt");
    submitButton.setText(this.question.buttonText);
    submitButton.setVisibility(VISIBLE);
    // Only a MATCH_PARENT button width is acted on; any other width value leaves the layout's own
    // width and gravity in place.
    if (StyleResolver.buttonWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
      submitButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      submitButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }
    submitButton.setOnClickListener(v -> onSubmitClicked(listener, index, v));

    // applyStyles runs after all the per-view colors, texts and visibilities above have been set.
    ViewBinder.applyStyles(mCard, titleText, descriptionText, progressBar, submitButton, skip, imageView);
    ViewBinder.applyAlignment(this.question, titleText, descriptionText);
  }

  /**
   * The view argument is not read; the answer is always the one-element list ["SUBMIT"] with the
   * skip flag false.
   */
  public final void onSubmitClicked(AnswerListener listener, Integer index, View view) {
    List<String> answers = new ArrayList<>();
    answers.add("SUBMIT");
    listener.onAnswer(question.id, index, false, answers);
  }

  /**
   * Skipping sends an empty answer list with the skip flag true, so the listener can tell it apart
   * from a submit.
   */
  public final void onSkipClicked(AnswerListener listener, Integer index, View view) {
    List<String> answers = new ArrayList<>();
    listener.onAnswer(question.id, index, true, answers);
  }

}
