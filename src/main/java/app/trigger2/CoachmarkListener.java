/*
 * Passes coachmark close and cancel events back to the step's action listener, so either one ends
 * the step.
 */
package app.trigger2;

import coachmark.CoachmarkView;

public class CoachmarkListener extends CoachmarkView.Adapter {
    public final AnchorCallback anchorCallback;

    public CoachmarkListener(AnchorCallback anchorCallback) {
        this.anchorCallback = anchorCallback;
    }

    /**
     * Calls onAction with a null action, shouldDismiss false and shouldEnd true. The listener
     * therefore uses the step's dismiss config and skips its own dismiss of the active dialog.
     */
    @Override
    public void onClose(CoachmarkView coachmarkView) {
        super.onClose(coachmarkView);
        AnchorCallback callback = this.anchorCallback;
        if (callback.actionListener != null) {
            callback.actionListener.onAction(callback.step.stepId, null, null, null, null, false, true);
        }
    }

    @Override
    public void onDismiss(CoachmarkView coachmarkView, boolean fromUser) {
        super.onDismiss(coachmarkView, fromUser);
    }

    /**
     * Cancelling ends the step the same way as closing.
     */
    @Override
    public void onCancel(CoachmarkView coachmarkView) {
        super.onCancel(coachmarkView);
        AnchorCallback callback = this.anchorCallback;
        if (callback.actionListener != null) {
            callback.actionListener.onAction(callback.step.stepId, null, null, null, null, false, true);
        }
    }
}
