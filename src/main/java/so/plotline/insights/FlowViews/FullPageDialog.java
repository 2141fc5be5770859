package so.plotline.insights.FlowViews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.engagement.Step;
import app.trigger2.AppResources;
import app.trigger2.FlowManager;
import app.video.AdViewBinder;

/**
 * Shows a step's layout in a window of its own: full screen here, centred for a modal, along the
 * bottom for a bottom sheet. The backdrop dims the screen behind a step that asks for one, and the
 * close button (when the step shows one) ends the step through its dismiss action.
 */
public class FullPageDialog {

    public static Dialog create(Activity activity, Step step, FlowManager.ActionListener listener) {
        return build(activity, step, listener, Gravity.FILL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The step's dialog, or null when its layout doesn't build. */
    public static Dialog build(Activity activity, Step step, FlowManager.ActionListener listener, int gravity, int width, int height) {
        View content = AdViewBinder.bind(activity, step, listener);
        if (content == null) {
            return null;
        }
        Dialog dialog = new Dialog(activity, AppResources.StyleRes.dialogTheme);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (step.showCloseButton) {
            ImageView close = new ImageView(activity);
            close.setImageResource(AppResources.DrawableRes.closeIcon);
            close.setContentDescription("Close");
            // Not a colour string: the icon keeps its own colour.
            if (app.plotline.view.StyleResolver.isValidColor(step.closeButtonColor)) {
                close.setColorFilter(Color.parseColor(step.closeButtonColor));
            }
            int size = (int) app.video.ViewUtils.dpToPx(step.closeButtonSize > 0 ? step.closeButtonSize : 24);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
            int margin = (int) app.video.ViewUtils.dpToPx(step.closeButtonPadding);
            params.setMargins(margin, margin, margin, margin);
            close.setOnClickListener(v -> listener.onAction(step.stepId, null, null, null, null, true, true));
            frame.addView(close, params);
        }
        dialog.setContentView(frame);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, height);
            window.setGravity(gravity);
            if (step.showBackdrop) {
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.6f);
            }
        }
        return dialog;
    }

    /**
     * The ACTIVITY step: a screen of its own showing the prepared step, until an action finishes
     * it.
     */
    public static class FlowActivity extends Activity {
        public static Step step;
        public static FlowManager.ActionListener listener;
        public static FlowActivity current;

        public static void prepare(Step step, FlowManager.ActionListener listener) {
            FlowActivity.step = step;
            FlowActivity.listener = listener;
        }

        public static boolean isActive() {
            return current != null && !current.isFinishing();
        }

        public static void finishActivity() {
            if (current != null) {
                current.finish();
                current = null;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            current = this;
            View content = step != null ? AdViewBinder.bind(this, step, listener) : null;
            if (content == null) {
                finish();
                return;
            }
            setContentView(content);
        }

        @Override
        protected void onDestroy() {
            if (current == this) current = null;
            super.onDestroy();
        }
    }
}
