/*
 * Draws a step's layout in a full-window overlay added to the activity's decor view, and moves it
 * before each frame so that its centre sits on the anchor's top-end corner. The constructor builds
 * the content, show2 attaches the overlay and registers a pre-draw listener, and dismiss removes
 * both. onAction passes actions on to the listener when there is one.
 */
package badge;

import android.app.Activity;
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
 * A BADGE step: the step's small layout pinned over the top-end corner of its element, centred on
 * that corner, following the element while it moves.
 */
public class BadgeView implements FlowManager.DialogHandle {
    public final Activity activity;
    public final View anchor;
    public final Step step;
    public final FlowManager.ActionListener listener;
    public final FrameLayout overlay;
    public View content;
    public ViewTreeObserver.OnPreDrawListener follower;

    public BadgeView(Activity activity, View anchor, Step step, FlowManager.ActionListener listener) {
        this.activity = activity;
        this.anchor = anchor;
        this.step = step;
        this.listener = listener;
        this.overlay = new FrameLayout(activity);
        // Null when the step has no valid layout, and then show2 does nothing.
        this.content = AdViewBinder.bind(activity, step, listener);
    }

    /** The badge's top-left for an element's window rect: centred on the top-end corner. */
    public static float[] badgePosition(RectF element, float badgeWidth, float badgeHeight) {
        // For example, an element with right 300 and top 100 and a 40 by 20 badge gives a top-left
        // of (280, 90).
        return new float[]{element.right - badgeWidth / 2, element.top - badgeHeight / 2};
    }

    @Override
    public boolean isShowing() {
        // Counts as showing exactly while the overlay is attached to a parent.
        return overlay.getParent() != null;
    }

    @Override
    public void show2() {
        if (content == null || anchor == null) {
            return;
        }
        overlay.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs before every draw using the measured size, so the badge follows the anchor as it
        // scrolls or moves, and returning true lets the draw go on.
        follower = () -> {
            float[] position = badgePosition(ViewUtils.getViewRectInWindow(anchor), content.getMeasuredWidth(), content.getMeasuredHeight());
            content.setX(position[0]);
            content.setY(position[1]);
            return true;
        };
        overlay.getViewTreeObserver().addOnPreDrawListener(follower);
    }

    @Override
    public void dismiss() {
        // follower is null when show2 returned early, so there is nothing to remove.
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
