/*
 * Receives the handle built for a step. Unless showing is blocked, it makes the handle the active
 * dialog, posts ShowDialogTask to the main thread to show it, and schedules the auto-dismiss
 * timeout.
 */
package app.trigger2;

import android.os.Handler;
import android.os.Looper;

import app.engagement.Step;

import app.plotline.view.DebugEvent;
import app.plotline.view.DebugLog;
import app.plotline.view.MapBuilder;

import app.screenshot.EventBus;
import app.screenshot.PigeonMessages;

import app.video.SoundPlayer;
import app.video.VibrationHelper;

public class PresentCallback implements FlowManager.ViewCallback {
    public final FlowLoadCallback flowLoadCallback;

    public PresentCallback(FlowLoadCallback flowLoadCallback) {
        this.flowLoadCallback = flowLoadCallback;
    }

    @Override
    public void onViewReady(FlowManager.DialogHandle dialog, SoundPlayer soundPlayer, VibrationHelper vibrationHelper) {
        // Any loading popup is dismissed first, whether or not the step will be shown.
        FlowManager.getInstance().dismissLoadingDialog();

        // Stops here on a null handle, when the SDK reports itself disabled, or when the step type
        // appears in getUserIds(). The opted-out flag is cleared and a debug event is sent.
        if (dialog == null || PlotlineSdk.getInstance().getSdkDisabled() || PlotlineSdk.getUserIds().contains(flowLoadCallback.step.stepType)) {
            PlotlineSdk.getInstance().setUserOptedOut(false);
            DebugLog.sendDebugEvent(DebugEvent.PL_E_PLOTLINE_DISABLED_OR_STEP_TYPE_DISABLED, MapBuilder.mapOf("stepId", Step.getStepId(flowLoadCallback.step), "flowId", PlotlineSdk.getInstance().getStateStore().activeFlowId));
            return;
        }

        // Set before posting, because ShowDialogTask reads the handle from the singleton.
        FlowManager.getInstance().activeDialog = dialog;
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new ShowDialogTask(this, soundPlayer, vibrationHelper));

        // Auto-dismiss the step once its timeout elapses
        if (flowLoadCallback.step.dismissAfter > 0) {
            final Step step = flowLoadCallback.step;
            FlowManager.getInstance().timeoutTimer = new PigeonMessages(() -> {
                // Calls onAction on whichever handle is active when the task fires, with
                // shouldDismiss and shouldEnd both true. If the active dialog has been cleared by
                // then, nothing happens.
                if (FlowManager.getInstance().activeDialog == null) return;
                FlowManager.getInstance().activeDialog.onAction(step.stepId, null, null, null, null, true, true);
            }, flowLoadCallback.step.dismissAfter);

            EventBus.schedule(FlowManager.getInstance().timeoutTimer);
        }
    }
}
