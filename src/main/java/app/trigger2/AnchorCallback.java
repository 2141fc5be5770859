/*
 * Turns the on-screen rectangle of a step's target element into the anchored view for that step,
 * and passes the result to a FlowManager.ViewCallback. onResponse checks three things in order:
 * that the element was found, that its padded rectangle passes the step's margin filters, and that
 * both rectangles exist. Each failed check passes a null view and sends a debug event. On success
 * it records the rectangle on the FlowManager singleton and builds a badge, a coachmark or a
 * banner-style overlay according to the step type. CoachmarkListener keeps a reference back to
 * this object so it can reach the step and its action listener.
 */
package app.trigger2;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import app.engagement.RectPair;
import app.engagement.Step;

import app.plotline.view.DebugEvent;
import app.plotline.view.DebugLog;
import app.plotline.view.MapBuilder;

import app.video.AdProvider;
import app.video.ElementTracker;
import app.video.ResponseCallback;
import app.video.SoundPlayer;
import app.video.VibrationHelper;
import app.video.ViewUtils;

import coachmark.CoachmarkBuilder;
import coachmark.CoachmarkView;
import tooltip.BannerOverlay;
import badge.BadgeView;

/**
 * Created in FlowManager.executeStep for anchored step types whose trigger screen is the current
 * one. Every field is final and comes from that call, so the view built here is given the same
 * sound player, vibration helper and action listener that executeStep made.
 */
public class AnchorCallback implements ResponseCallback {
    public final Step step;
    public final FlowManager.ViewCallback viewCallback;
    public final SoundPlayer soundPlayer;
    public final VibrationHelper vibrationHelper;
    public final Activity activity;
    public final FlowManager.FlowEventListener flowEventListener;
    public final FlowManager.ActionListener actionListener;

    public AnchorCallback(Step step, FlowManager.ViewCallback viewCallback, SoundPlayer soundPlayer, VibrationHelper vibrationHelper, Activity activity, FlowManager.FlowEventListener flowEventListener, FlowManager.ActionListener actionListener) {
        this.step = step;
        this.viewCallback = viewCallback;
        this.soundPlayer = soundPlayer;
        this.vibrationHelper = vibrationHelper;
        this.activity = activity;
        this.flowEventListener = flowEventListener;
        this.actionListener = actionListener;
    }

    /**
     * When the callback is a PresentCallback, the null view passed on each early return is treated
     * as nothing to show, and the user opted-out flag is cleared there.
     */
    @Override
    public void onResponse(RectPair rects) {
        String flowId = PlotlineSdk.getInstance().getStateStore().activeFlowId;
        if (rects == null) {
            DebugLog.sendDebugEvent(DebugEvent.PL_E_ELEMENT_NOT_VISIBLE, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
            viewCallback.onViewReady(null, soundPlayer, vibrationHelper);
            return;
        }

        // Both rectangles come from the same padding call, so they start equal. anchorRect is the
        // one tested against the margin filters and stored on FlowManager.
        RectF anchorRect = rects.paddedRect(step.layout.paddingX, step.layout.paddingY);
        RectF baseRect = rects.paddedRect(step.layout.paddingX, step.layout.paddingY);
        // A rectangle outside the allowed screen area ends the step through onStepEnd. The
        // not-found case above only passes a null view.
        if (!ViewUtils.isRectWithinBounds(activity, anchorRect, this.step.marginFilters)) {
            if (flowEventListener != null) {
                flowEventListener.onStepEnd(step.stepId);
            }
            viewCallback.onViewReady(null, soundPlayer, vibrationHelper);
            DebugLog.sendDebugEvent(DebugEvent.PL_E_ELEMENT_HIDDEN_BY_MARGIN_FILTER, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
            return;
        }

        if (baseRect == null || anchorRect == null) {
            viewCallback.onViewReady(null, soundPlayer, vibrationHelper);
            DebugLog.sendDebugEvent(DebugEvent.PL_E_NULL_ANCHOR_RECTS, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
            return;
        }

        // Kept on the singleton as the current anchor position. startFlow resets it to null before
        // each flow.
        FlowManager.getInstance().anchorRect = anchorRect;
        BadgeView badgeView;
        BannerOverlay bannerOverlay;

        // A step type not listed here leaves the switch without calling viewCallback, so nothing
        // is shown and no failure event is sent.
        switch(step.stepType){
            case "BADGE":
                // The badge wraps a view that the element provider builds for the same fragment
                // id, element id and selector used to find the anchor.
                AdProvider elementProvider = ElementTracker.getInstance().getElementProvider();
                View badgeChild = elementProvider.createAdView(activity, step.clientFragmentId, step.clientElementId, step.elementSelector);
                badgeView = new BadgeView(activity, badgeChild, step, actionListener);
                viewCallback.onViewReady(badgeView, soundPlayer, vibrationHelper);
                return;
            case "COACHMARK":
                // The float rectangle is truncated to ints for the builder. The arrow width is
                // half the anchor's width converted to dp, so a 200 px wide anchor gives
                // pxToDp(100).
                CoachmarkBuilder builder = CoachmarkBuilder.create(new Rect((int) baseRect.left, (int) baseRect.top, (int) baseRect.right, (int) baseRect.bottom), "", "")
                        .setArrowWidth((int) ViewUtils.pxToDp((anchorRect.right - anchorRect.left) / 2))
                        .setStep(step, activity)
                        .setListener(actionListener);

                // The coachmark is attached to the window's decor view at full size, since -1 is
                // MATCH_PARENT for both dimensions. The content view is passed to it as its
                // parent.
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
                ViewGroup parent = (ViewGroup) decorView.findViewById(android.R.id.content);

                CoachmarkView coachView = new CoachmarkView(activity, decorView, parent, builder, new CoachmarkListener(this));
                // Adding the view waits until show2 runs, so the coachmark appears only when the
                // handle is shown. dismiss goes through CoachmarkView.close.
                FlowManager.DialogHandle coachHandle = new FlowManager.DialogHandle() {
                    @Override
                    public void show2() {
                        decorView.addView(coachView, params);
                    }

                    @Override
                    public boolean isShowing() {
                        return coachView != null && coachView.isVisible();
                    }

                    @Override
                    public void dismiss() {
                        coachView.close(true);
                    }

                    @Override
                    public void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd) {
                        if (actionListener != null) {
                            actionListener.onAction(stepId, id, action, data, platform, shouldDismiss, shouldEnd);
                        }
                    }
                };
                viewCallback.onViewReady(coachHandle, soundPlayer, vibrationHelper);
                return;
            case "TOOLTIP":
            case "SPOTLIGHT":
            case "BANNER":
                bannerOverlay = new BannerOverlay.Builder(activity)
                        .setStep(step)
                        .setAnchorRect(baseRect)
                        .setBaseRect(anchorRect)
                        .setListener(actionListener)
                        .build();

                // Sticky banners without a backdrop also get the client's own view for the element
                // when the provider returns one. Otherwise no custom view is set.
                if (step.isSticky && !step.showBackdrop) {
                    AdProvider bannerElementProvider = ElementTracker.getInstance().getElementProvider();
                    View bannerChild = bannerElementProvider.createAdView(activity, step.clientFragmentId, step.clientElementId, step.elementSelector);
                    if (bannerChild != null) {
                        bannerOverlay.setCustomView(bannerChild);
                    }
                }

                viewCallback.onViewReady(bannerOverlay, soundPlayer, vibrationHelper);
                return;
        }
    }
}
