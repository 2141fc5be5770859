/*
 * Receives the result of media preloading for a step, then either runs the step or winds it down.
 * On success it picks the activity to show in and calls FlowManager.executeStep with a
 * PresentCallback, which refers back to this object for the step and the listener. On failure it
 * logs the error, clears the user opted-out flag that startFlow set, and ends the step.
 */
package app.trigger2;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.engagement.Step;

import app.plotline.view.DebugEvent;
import app.plotline.view.DebugLog;
import app.plotline.view.MapBuilder;
import app.plotline.view.MediaPreloader;

public class FlowLoadCallback implements MediaPreloader.Callback {
    public final Activity activity;
    public final Step step;
    public final FlowManager.FlowEventListener flowEventListener;

    public FlowLoadCallback(Activity activity, Step step, FlowManager.FlowEventListener flowEventListener) {
        this.activity = activity;
        this.step = step;
        this.flowEventListener = flowEventListener;
    }

    @Override
    public void onResourcesLoaded() {
        Activity actToShowIn = activity;
        // When the given activity is a FragmentActivity that is not resumed and getLocale2 is
        // "NATIVE", the SDK's current activity is used instead, if there is one. Any other
        // activity is used as given.
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            if (fragmentActivity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED && PlotlineSdk.getInstance().getLocale2().equals("NATIVE")) {
                actToShowIn = PlotlineSdk.getInstance().getCurrentActivity() != null ? PlotlineSdk.getInstance().getCurrentActivity() : actToShowIn;
            }
        }
        FlowManager.executeStep(actToShowIn, step, flowEventListener, new PresentCallback(this));
    }

    @Override
    public void onResourceLoadFailed(String error) {
        DebugLog.logMessage("Failed to load flow resources: " + error);
        DebugLog.sendDebugEvent(DebugEvent.PL_E_RESOURCE_LOADING_FAILED, MapBuilder.mapOf("stepId", step.stepId, "flowId", PlotlineSdk.getInstance().getStateStore().activeFlowId));
        PlotlineSdk.getInstance().setUserOptedOut(false);
        if (flowEventListener != null) {
            flowEventListener.onStepEnd(step.stepId);
        }
    }
}
