/*
 * Builds a smiley rating poll card on the same inflated layout and view ids as the numeric scale
 * card, with the edge-label row hidden. Smiley characters are read from the question's smileys
 * JSON array; entries that fail to parse are logged and get no button. Each remaining entry
 * becomes a tappable TextView. The first tap marks the card as answered, restyles the tapped
 * smiley and, 500 ms later, calls submitRating, which reports the smiley's index in the JSON array
 * as a string. Skip reports an empty list with the skip flag true.
 */
package app.poll.view;

import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

import app.plotline.view.DebugLog;
import app.plotline.view.StyleResolver;
import app.plotline.view.ViewBinder;
import app.engagement.Question;
import callbacks.AnswerListener;
import app.trigger2.AppResources;
import app.video.ViewUtils;

public class SmileyRatingQuestionView extends LinearLayout {

  public Question question;
  public AnswerListener listener;
  public Integer index;
  /**
   * Set on the first smiley tap and never cleared; skip clicks do not read it.
   */
  private boolean optionSubmitted;

  public SmileyRatingQuestionView(Context context, Integer index, List<Question> questions, AnswerListener listener, Boolean hideRatingCount) {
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

    LinearLayout smileyRow = this.findViewById(AppResources.IdRes.idOptionsRow);
    smileyRow.setBackground(StyleResolver.createFilledBackground(context, AppResources.DrawableRes.drawableOptionsBackground, 5));

    LinearLayout labelRow = this.findViewById(AppResources.IdRes.idLabelsRow);
    // This card shows no edge labels, only the smiley row.
    labelRow.setVisibility(GONE);

    // Two parallel lists keep each parsed character together with its index in the JSON array. An
    // entry whose object or "smiley" key fails to parse is logged and left out, so the surviving
    // entries keep their original indices. smileys itself must not be null.
    List<String> smileyCharacters = new ArrayList<>();
    List<Integer> smileyPositions = new ArrayList<>();
    for (int i = 0; i < this.question.smileys.length(); i++) {
      try {
        JSONObject smileyObj = this.question.smileys.getJSONObject(i);
        String smiley = smileyObj.getString("smiley");
        smileyCharacters.add(smiley);
        smileyPositions.add(i);
      } catch (JSONException e) {
        DebugLog.logException(e);
      }
    }

    int smileyTextColor = StyleResolver.resolveColor(getContext(), StyleResolver.textColor, AppResources.ColorRes.colorOptionText);
    int smileyFillColor = StyleResolver.resolveColor(getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.colorOptionFill);
    int smileyBorderColor = StyleResolver.resolveColor(getContext(), StyleResolver.borderColor, AppResources.ColorRes.colorOptionBorder);
    int smileySelectedBgColor = StyleResolver.resolveColor(getContext(), StyleResolver.theme.highlightColor, AppResources.ColorRes.colorOptionText);

    float density = context.getResources().getDisplayMetrics().density;
    int heightPx = (int) (60 * density + 0.5f);

    for (int i = 0; i < this.question.smileys.length(); i++) {
      final int value = i;
      // indexOf maps the array index back into the parsed lists; -1 means that entry failed to
      // parse and gets no button. For example, if entry 1 is bad, smileyPositions is [0, 2] and i
      // = 2 gives parsedPos 1.
      int parsedPos = smileyPositions.indexOf(i);
      if (parsedPos < 0) {
        continue;
      }
      TextView textView = new TextView(context);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, heightPx, 1);
      textView.setLayoutParams(layoutParams);
      textView.setText(smileyCharacters.get(parsedPos));
      textView.setGravity(Gravity.CENTER);
      // 10 sp is converted to pixels here, before setTextSize.
      textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
      textView.setTextColor(smileyTextColor);

      // First and last are decided by the array index, so if the final JSON entry failed to parse,
      // no button receives the last-position drawable.
      if (i == 0) {
        textView.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionFirst, smileyFillColor, 1, smileyBorderColor));
      } else if (i == this.question.smileys.length() - 1) {
        textView.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionLast, smileyFillColor, 1, smileyBorderColor));
      } else {
        textView.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionMiddle, smileyFillColor, 1, smileyBorderColor));
      }

      // value is the array index, not parsedPos, so the reported rating matches the smiley's JSON
      // position even when earlier entries were skipped.
      textView.setOnClickListener(v -> onSmileyClicked(value, textView, smileySelectedBgColor, smileyBorderColor, listener, index, v));

      smileyRow.addView(textView);

      // These calls sit inside the loop and run once for each button added; with an empty or fully
      // unparsable smileys array they never run.
      ViewBinder.applyStyles(mCard, titleText, descriptionText, progressBar, null, skip, imageView);
      ViewBinder.clipViewToCorner(smileyRow, true);
      ViewBinder.applyAlignment(this.question, titleText, descriptionText);
    }
  }

  /**
   * Reports the array index as text, e.g. the third smiley is reported as "2".
   */
  public final void submitRating(int value, AnswerListener listener, Integer index) {
    List<String> answers = new ArrayList<>();
    answers.add(String.valueOf(value));
    listener.onAnswer(question.id, index, false, answers);
  }

  /**
   * The guard flag makes this run once per card. The selected drawable is picked by comparing
   * value with the full array length, matching how the constructor chose drawables.
   */
  public final void onSmileyClicked(int value, TextView selectedTextView, int backgroundColor, int borderColor, AnswerListener listener, Integer index, View view) {
    if (optionSubmitted) {
      return;
    }
    optionSubmitted = true;
    if (value == 0) {
      selectedTextView.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionFirstSelected, backgroundColor, 1, borderColor));
    } else if (value == question.smileys.length() - 1) {
      selectedTextView.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionLastSelected, backgroundColor, 1, borderColor));
    } else {
      selectedTextView.setBackground(StyleResolver.createBorderBackground(getContext(), AppResources.DrawableRes.drawableOptionMiddleSelected, backgroundColor, 1, borderColor));
    }

    // The no-argument Handler posts to the calling thread's Looper, so submitRating runs on the UI
    // thread 500 ms after the tap.
    Handler handler = new Handler();
    handler.postDelayed(() -> {
      submitRating(value, listener, index);
    }, 500);

  }

  public final void onSkipClicked(AnswerListener listener, Integer index, View view) {
    List<String> answers = new ArrayList<>();
    listener.onAnswer(question.id, index, true, answers);
  }

}
