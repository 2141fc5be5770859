/*
 * Builds a rating-scale poll card: the shared header (skip, media, title, description, progress),
 * then one tappable TextView per scale value inside a row. Option texts come from question.labels,
 * or from the integers minValue to maxValue. Colored questions paint option borders either from a
 * fixed three-band scheme or from per-option colors. Only the first option tap counts:
 * onOptionClicked sets optionSubmitted, restyles the tapped option and, after 500 ms, calls
 * submitOption, which reports that option's label. Skip reports an empty list with the skip flag
 * true, and it neither checks nor sets optionSubmitted.
 */
package app.poll.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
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

public class ScaleNpsQuestionView extends LinearLayout {

  public Question question;
  public AnswerListener listener;
  public Integer index;
  /**
   * Set on the first option tap and never cleared, so one card instance reports at most one option
   * answer.
   */
  private boolean optionSubmitted;

  public ScaleNpsQuestionView(Context context, Integer index, List<Question> questions, AnswerListener listener, Boolean hideRatingCount) {
    super(context);
    this.listener = listener;
    this.index = index;
    this.question = questions.get(index);

    // Inflate the layout for this view
    inflate(getContext(), AppResources.LayoutNotifRes.layoutScaleQuestion, this);

    LinearLayout mCard = this.findViewById(AppResources.IdRes.idScaleCard);
    int cardColor = StyleResolver.resolveColor(getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.colorCard);
    mCard.setBackground(util.ViewUtils.createRoundedBackground(StyleResolver.cornerRadius, cardColor));

    ImageView skip = this.findViewById(AppResources.IdRes.idSkipButton);
    skip.setOnClickListener(v -> onSkipClicked(listener, index, v));

    // Apply icon tint color
    int iconColor = StyleResolver.resolveColor(getContext(), StyleResolver.primaryColor, AppResources.ColorRes.colorIcon);
    Drawable skipIcon = StyleResolver.tintedDrawable(getContext(), AppResources.DrawableRes.drawableSkipIcon, iconColor);
    skip.setImageDrawable(skipIcon);

    if (this.question.hideClose) {
      skip.setVisibility(GONE);
    }

    ImageView imageView = findViewById(AppResources.IdRes.idQuestionImage);
    if (this.question.imageUrl == null || this.question.imageUrl.isEmpty()) {
      imageView.setVisibility(GONE);
      LinearLayout lottieLayout = this.findViewById(AppResources.IdRes.idLottieContainer);
      LottieAnimationView animationView = this.findViewById(AppResources.IdRes.idLottieView);
      ViewBinder.showAnimation(context, lottieLayout, animationView, this.question);
    } else {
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
    titleText.setText(title);

    TextView descriptionText = this.findViewById(AppResources.IdRes.idDescriptionText);
    ViewBinder.styleText(descriptionText, this.question.description, iconColor, "TEXT_TYPE_DESCRIPTION");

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
    progressBar.setProgress(100 * (index + 1) / (questions.size() + 1));

    TextView statusText = this.findViewById(AppResources.IdRes.idStatusText);
    statusText.setTextColor(iconColor);
    statusText.setTextSize(StyleResolver.progressTextSize);
    if (hideRatingCount) {
      statusText.setVisibility(GONE);
    }

    LinearLayout options = this.findViewById(AppResources.IdRes.idOptionsRow);
    options.setBackground(StyleResolver.createFilledBackground(context, AppResources.DrawableRes.drawableOptionsBackground, 5));

    LinearLayout optionsText = this.findViewById(AppResources.IdRes.idLabelsRow);

    TextView leftText = this.findViewById(AppResources.IdRes.idLeftLabel);
    TextView rightText = this.findViewById(AppResources.IdRes.idRightLabel);

    int optionTextColor = StyleResolver.resolveColor(getContext(), StyleResolver.textColor, AppResources.ColorRes.colorOptionText);
    int optionFillColor = StyleResolver.resolveColor(getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.colorOptionFill);
    int optionBorderColor = StyleResolver.resolveColor(getContext(), StyleResolver.borderColor, AppResources.ColorRes.colorOptionBorder);
    // The selected-option fill comes from the theme highlight color, with the option text color
    // resource as its fallback.
    int selectedBgColor = StyleResolver.resolveColor(getContext(), StyleResolver.theme.highlightColor, AppResources.ColorRes.colorOptionText);

    // The label row shows only when both edge labels are non-empty; if either is empty, both are
    // hidden. A null label throws on equals.
    if (this.question.leftLabel.equals("") || this.question.rightLabel.equals("")) {
      optionsText.setVisibility(GONE);
    } else {
      leftText.setText(this.question.leftLabel);
      rightText.setText(this.question.rightLabel);
    }

    // Both labels are styled whether or not their row is visible.
    ViewBinder.styleText(leftText, this.question.leftLabel, optionTextColor, "TEXT_TYPE_OPTION_TEXT");
    ViewBinder.styleText(rightText, this.question.rightLabel, optionTextColor, "TEXT_TYPE_OPTION_TEXT");
    rightText.setGravity(Gravity.END);

    float density = context.getResources().getDisplayMetrics().density;
    // Converts 60 dp to pixels, rounded to the nearest pixel: at density 2.625, 60*2.625 = 157.5,
    // plus 0.5 gives 158.
    int heightPx = (int) (60 * density + 0.5f);

    // The fixed band scheme applies only to a colored question spanning exactly 0 to 10 with an
    // empty optionColors. Because of short-circuiting, optionColors is dereferenced only when
    // colored is true and the range is 0..10, and in that case it must not be null.
    boolean useColoredScale = this.question.colored
        && this.question.minValue == 0
        && this.question.maxValue == 10
        && this.question.optionColors.isEmpty();
    List<String> scaleLabels;

    // Explicit labels win. Otherwise the labels are the integers minValue..maxValue inclusive,
    // e.g. 1..5 gives "1" to "5". A minValue above maxValue yields an empty list and no options.
    if (this.question.labels != null && !this.question.labels.isEmpty()) {
      scaleLabels = new ArrayList<>(this.question.labels);
    } else {
      int minScale = this.question.minValue;
      int maxScale = this.question.maxValue;
      scaleLabels = new ArrayList<>();
      for (int i = minScale; i <= maxScale; i++) {
        scaleLabels.add(String.valueOf(i));
      }
    }

    // Each option is WRAP_CONTENT with weight 1, so the options split the row's leftover width
    // equally and all share the same pixel height.
    for (int i = 0; i < scaleLabels.size(); i++) {
      final int position = i;
      String value = scaleLabels.get(i);
      TextView textView = new TextView(context);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, heightPx, 1);
      textView.setLayoutParams(layoutParams);
      textView.setText(String.valueOf(value));
      textView.setTextColor(optionTextColor);
      textView.setGravity(Gravity.CENTER);
      textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, getResources().getDisplayMetrics()));

      // The first and last options get end-specific drawables; with a single option, only the
      // first branch applies.
      if (i == 0) {
        textView.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionFirst, optionFillColor, 1, optionBorderColor));
      } else if (i == scaleLabels.size() - 1) {
        textView.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionLast, optionFillColor, 1, optionBorderColor));
      } else {
        textView.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionMiddle, optionFillColor, 1, optionBorderColor));
      }

      if (this.question.colored) {
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));

        // Despite its name, this holds a drawable resource id chosen by position, not a color.
        int borderColor = AppResources.DrawableRes.drawableOptionMiddle;
        int resolvedColor = 0;

        // The band is chosen by index, not by label text: positions 0–6 use colorHigh, 7–8
        // colorMid and 9–10 colorLow. Since this path requires minValue 0, the index equals the
        // shown number, e.g. tapping "8" falls in the colorMid band.
        if (useColoredScale) {
          if (i <= 6) {
            resolvedColor = Color.parseColor(this.question.colorHigh);
          } else if (i <= 8) {
            resolvedColor = Color.parseColor(this.question.colorMid);
          } else {
            resolvedColor = Color.parseColor(this.question.colorLow);
          }
        } else if (this.question.optionColors != null && i < this.question.optionColors.size()) {
          resolvedColor = Color.parseColor(this.question.optionColors.get(i));
        }

        if (i == 0) {
          borderColor = AppResources.DrawableRes.drawableOptionFirst;
        } else if (i == scaleLabels.size() - 1) {
          borderColor = AppResources.DrawableRes.drawableOptionLast;
        }

        // A resolved color of 0 keeps the plain background set above. Otherwise the option gets
        // the card color as fill and the resolved color as border. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (resolvedColor != 0) {
          textView.setBackground(StyleResolver.createBorderBackground(getContext(), borderColor, cardColor, 1, resolvedColor));
        }
      }

      // position, textView and scaleLabels are captured per iteration, so each listener reports
      // its own option.
      textView.setOnClickListener(v -> onOptionClicked(position, textView, selectedBgColor, optionBorderColor, scaleLabels, useColoredScale, listener, index, v));

      options.addView(textView);
    }

    // null is passed where PromptQuestionView passes its submit button, since this layout's
    // answers come from the option taps.
    ViewBinder.applyStyles(mCard, titleText, descriptionText, progressBar, null, skip, imageView);
    ViewBinder.clipViewToCorner(options, true);
    ViewBinder.clipViewToCorner(rightText, true);
    ViewBinder.clipViewToCorner(leftText, true);
    ViewBinder.applyAlignment(this.question, titleText, descriptionText);
  }

  /**
   * The guard flag makes this run once per card. It first swaps the tapped option to a selected
   * drawable that matches its position, then schedules the report.
   */
  public final void onOptionClicked(int position, TextView selectedText, int backgroundColor, int borderColor, List<String> scaleValues, boolean useColoredScale, AnswerListener listener, Integer index, View view) {
    if (optionSubmitted) {
      return;
    }
    optionSubmitted = true;
    if (position == 0) {
      selectedText.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionFirstSelected, backgroundColor, 1, borderColor));
    } else if (position == scaleValues.size() - 1) {
      selectedText.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionLastSelected, backgroundColor, 1, borderColor));
    } else {
      selectedText.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionMiddleSelected, backgroundColor, 1, borderColor));
    }

    // For colored questions, the same color choice as in the constructor is repeated. When that
    // choice gives a non-zero color, the selected drawable is replaced by one filled and bordered
    // entirely in that color.
    if (question.colored) {
      int overlayColor = 0;
      if (useColoredScale) {
        if (position <= 6) {
          overlayColor = Color.parseColor(question.colorHigh);
        } else if (position <= 8) {
          overlayColor = Color.parseColor(question.colorMid);
        } else {
          overlayColor = Color.parseColor(question.colorLow);
        }
      } else if (question.optionColors != null && position < question.optionColors.size()) {
        overlayColor = Color.parseColor(question.optionColors.get(position));
      }

      int drawableRes = AppResources.DrawableRes.drawableOptionMiddle;
      if (position == 0) {
        drawableRes = AppResources.DrawableRes.drawableOptionFirst;
      } else if (position == scaleValues.size() - 1) {
        drawableRes = AppResources.DrawableRes.drawableOptionLast;
      }

      if (overlayColor != 0) {
        selectedText.setBackground(StyleResolver.createBorderBackground(getContext(), drawableRes, overlayColor, 1, overlayColor));
      }
    }

    // The no-argument Handler binds to the calling thread's Looper, here the UI thread that
    // delivered the click. The 500 ms delay keeps the selection visible before the listener is
    // called.
    Handler handler = new Handler();
    handler.postDelayed(() -> {
      submitOption(scaleValues, position, listener, index);
    }, 500);

  }

  public final void onSkipClicked(AnswerListener listener, Integer index, View view) {
    List<String> answers = new ArrayList<>();
    listener.onAnswer(question.id, index, true, answers);
  }

  /**
   * The answer is the label text, not the index: a generated 0..10 scale tapped at index 7 reports
   * "7", while custom labels report their own text.
   */
  public final void submitOption(List<String> scaleValues, int position, AnswerListener listener, Integer index) {
    List<String> answers = new ArrayList<>();
    answers.add(String.valueOf(scaleValues.get(position)));
    listener.onAnswer(question.id, index, false, answers);
  }

}
