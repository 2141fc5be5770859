package app.plotline.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.engagement.Question;

/**
 * Styling shared by the survey cards and their options: text roles, titles, the enabled state of
 * submit buttons, clipping and press feedback.
 */
public class ViewBinder {

    /** Text colour, and size and weight by role (title, description, option, button). */
    public static void styleText(TextView textView, String text, int color, String textType) {
        textView.setTextColor(color);
        switch (textType) {
            case "TEXT_TYPE_TITLE":
                textView.setTextSize(18);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case "TEXT_TYPE_DESCRIPTION":
                textView.setTextSize(14);
                break;
            case "TEXT_TYPE_BUTTON_TEXt":
                textView.setTextSize(16);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            default:
                textView.setTextSize(15);
        }
    }

    /** The question's title; a question that needs an answer gets a red asterisk. */
    public static CharSequence buildTitle(Context context, Question question) {
        SpannableStringBuilder title = new SpannableStringBuilder(question.title);
        if (question.requiresAnswer) {
            title.append(" *");
            title.setSpan(new ForegroundColorSpan(Color.RED), title.length() - 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return title;
    }

    /** Questions carry no animation of their own, so the animation slot stays hidden. */
    public static void showAnimation(Context context, LinearLayout container, LottieAnimationView animationView, Question question) {
        animationView.cancelAnimation();
        container.setVisibility(View.GONE);
    }

    /** Rounds the card's clip to its background and keeps the image inside it. */
    public static void applyStyles(LinearLayout card, TextView title, TextView description, ProgressBar progressBar, TextView button, ImageView closeButton, ImageView image) {
        clipViewToCorner(card, true);
        clipViewToCorner(image, true);
        if (button != null) {
            applyTouchFeedback(button, false);
        }
    }

    /** A question with an image centres its texts under it; the others start-align. */
    public static void applyAlignment(Question question, TextView title, TextView description) {
        int gravity = question.imageUrl != null && !question.imageUrl.isEmpty() ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        title.setGravity(gravity);
        description.setGravity(gravity);
    }

    public static void configureInput(EditText input, boolean multiLine) {
        int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        input.setInputType(multiLine ? type | InputType.TYPE_TEXT_FLAG_MULTI_LINE : type);
    }

    public static void setButtonEnabled(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }

    public static void clipViewToCorner(View view, boolean clip) {
        view.setClipToOutline(clip);
    }

    /** Dims the view while pressed; with haptic set, a press also gives a key-tap feedback. */
    public static void applyTouchFeedback(View view, boolean haptic) {
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.7f);
                if (haptic) v.performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_TAP);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        });
    }
}
