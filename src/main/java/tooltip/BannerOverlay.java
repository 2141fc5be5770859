package tooltip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.engagement.Step;
import app.trigger2.FlowManager;
import app.video.AdViewBinder;
import app.video.ViewUtils;

/**
 * An anchored step (TOOLTIP, SPOTLIGHT or BANNER) laid over the activity: the step's layout next
 * to the anchor element, over a backdrop when the step has one. A banner spans the screen's width;
 * a tooltip or spotlight is centred on the anchor and kept on screen. The content goes on the
 * side the step's position names (TOP above the anchor, else below) and moves to the other side
 * when it doesn't fit there. A sticky step follows its element as the element moves.
 */
public class BannerOverlay implements FlowManager.DialogHandle {
    public final Activity activity;
    public final Step step;
    public final RectF anchorRect;
    public final FlowManager.ActionListener listener;
    public final FrameLayout overlay;
    public View content;
    public View customView;
    public ViewTreeObserver.OnPreDrawListener follower;

    public BannerOverlay(Activity activity, Step step, RectF anchorRect, FlowManager.ActionListener listener) {
        this.activity = activity;
        this.step = step;
        this.anchorRect = anchorRect;
        this.listener = listener;
        this.overlay = new FrameLayout(activity);
        if (step.showBackdrop) {
            overlay.setBackgroundColor(withAlpha(step.backdropColor, 0x99));
            overlay.setOnClickListener(v -> listener.onAction(step.stepId, null, null, null, null, true, true));
        }
        content = AdViewBinder.bind(activity, step, listener);
    }

    public static class Builder {
        public final Activity activity;
        public Step step;
        public RectF anchorRect;
        public RectF baseRect;
        public FlowManager.ActionListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStep(Step step) {
            this.step = step;
            return this;
        }

        public Builder setAnchorRect(RectF anchorRect) {
            this.anchorRect = anchorRect;
            return this;
        }

        public Builder setBaseRect(RectF baseRect) {
            this.baseRect = baseRect;
            return this;
        }

        public Builder setListener(FlowManager.ActionListener listener) {
            this.listener = listener;
            return this;
        }

        public BannerOverlay build() {
            return new BannerOverlay(activity, step, baseRect != null ? baseRect : anchorRect, listener);
        }
    }

    public void setCustomView(View view) {
        this.customView = view;
    }

    public static int withAlpha(String color, int alpha) {
        int parsed = app.plotline.view.StyleResolver.isValidColor(color) ? Color.parseColor(color) : Color.BLACK;
        return (parsed & 0x00FFFFFF) | (alpha << 24);
    }

    /** The top of content of the given height next to the anchor, by the position rule. */
    public static float placeVertically(RectF anchor, float contentHeight, float screenHeight, String position, float gap) {
        float above = anchor.top - gap - contentHeight;
        float below = anchor.bottom + gap;
        if ("TOP".equals(position)) {
            return above >= 0 || below + contentHeight > screenHeight ? Math.max(0, above) : below;
        }
        return below + contentHeight <= screenHeight || above < 0 ? below : above;
    }

    /** The left of content of the given width centred on the anchor and kept on screen. */
    public static float placeHorizontally(RectF anchor, float contentWidth, float screenWidth) {
        float left = anchor.centerX() - contentWidth / 2;
        return Math.max(0, Math.min(left, screenWidth - contentWidth));
    }

    public void layoutContent(RectF anchor) {
        int screenWidth = ViewUtils.getScreenWidth();
        int width = Step.BANNER.equals(step.stepType) ? screenWidth : content.getMeasuredWidth();
        content.setX(Step.BANNER.equals(step.stepType) ? 0 : placeHorizontally(anchor, width, screenWidth));
        content.setY(placeVertically(anchor, content.getMeasuredHeight(), ViewUtils.getScreenHeight(), step.position, ViewUtils.dpToPx(8)));
    }

    @Override
    public boolean isShowing() {
        return overlay.getParent() != null;
    }

    @Override
    public void show2() {
        if (content == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int width = Step.BANNER.equals(step.stepType) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        overlay.addView(content, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        decorView.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        follower = () -> {
            layoutContent(customView != null && step.isSticky ? ViewUtils.getViewRectInWindow(customView) : anchorRect);
            return true;
        };
        overlay.getViewTreeObserver().addOnPreDrawListener(follower);
    }

    @Override
    public void dismiss() {
        if (follower != null) {
            overlay.getViewTreeObserver().removeOnPreDrawListener(follower);
        }
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    @Override
    public void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd) {
        if (listener != null) {
            listener.onAction(stepId, id, action, data, platform, shouldDismiss, shouldEnd);
        }
    }
}
