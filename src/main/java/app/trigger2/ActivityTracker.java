/*
 * Follows activity lifecycle events for the SDK: resumes record the current activity, re-show the
 * step for its screen and run weakly held resume callbacks, while pauses flush a showing dialog,
 * mark the current step paused and run pause callbacks. startedCount tracks started activities;
 * when it hits zero, session end is posted 200 ms later and cancelled if any activity starts
 * first, so switching activities keeps the session. PushRouterActivity is ignored on resume and
 * pause.
 */
package app.trigger2;

import app.plotline.view.DebugLog;
import app.engagement.Step;

import deeplink.PushRouterActivity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public Activity currentActivity;
    /**
     * Weak references let registered runnables be collected; cleared ones are skipped when the
     * lists run.
     */
    public List<WeakReference<Runnable>> resumeCallbacks = new ArrayList<>();
    public List<WeakReference<Runnable>> pauseCallbacks = new ArrayList<>();
    // to detect if sdk has been put in background
    public int startedCount = 0;
    public boolean isNewSession = true;
    /**
     * Held so that a start within the 200 ms delay can remove it before it runs.
     */
    public Runnable pendingStopTask = null;
    /**
     * Each resume removes the previous hook before installing one, so at most one stays
     * registered.
     */
    private OnBackPressedCallback backPressedCallback = null;

    @Override public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Returning here means this activity neither becomes currentActivity nor runs step display
        // or callbacks.
        if (activity instanceof PushRouterActivity) {
            return;
        }
        handleResume(activity);
        // The try surrounds the whole loop, so an exception in one callback skips the callbacks
        // after it.
        try {
            for (WeakReference<Runnable> ref: resumeCallbacks) {
                Runnable task = ref.get();
                if (task != null) task.run();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (activity instanceof PushRouterActivity) {
            return;
        }
        Step currStep = FlowManager.getInstance().currentStep;
        // The pending update is flushed unless the current step's dismissAfter is -1; with no
        // current step it is flushed too.
        if (currStep == null || !currStep.dismissAfter.equals(-1)) {
            sendPendingUpdate();
        }
        if (PlotlineSdk.getInstance().getCurrentStep() != null) {
            PlotlineSdk.getInstance().getCurrentStep().setPaused(true);
        }

        try {
            for (WeakReference<Runnable> ref: pauseCallbacks) {
                Runnable task = ref.get();
                if (task != null) {
                    task.run();
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        try {
            startedCount -= 1;
            // Only the stop that brings the count to zero schedules the session end.
            if (startedCount == 0) {
                // mark session end since app is now in background
                ActivityTracker tracker = this;
                pendingStopTask = () -> tracker.markSessionEnded();
                activity.getWindow().getDecorView().postDelayed(pendingStopTask, 200L);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        try {
            startedCount += 1;
            if (isNewSession) {
                // mark new session start
                isNewSession = false;
            }
            if (pendingStopTask != null) {
                activity.getWindow().getDecorView().removeCallbacks(pendingStopTask);
                pendingStopTask = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}

    public void addResumeCallback(WeakReference<Runnable> callback) {
        try {
            resumeCallbacks.add(callback);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * List.remove compares WeakReference objects by identity, so callers must pass the same
     * reference instance they added.
     */
    public void removeResumeCallback(WeakReference<Runnable> callback) {
        try {
            resumeCallbacks.remove(callback);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void addPauseCallback(WeakReference<Runnable> callback) {
        try {
            pauseCallbacks.add(callback);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void removePauseCallback(WeakReference<Runnable> callback) {
        try {
            pauseCallbacks.remove(callback);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Runs from the delayed stop task: re-arms isNewSession, then resets the session count and the
     * rule engine when one exists.
     */
    public final void markSessionEnded() {
        try {
            isNewSession = true;
            flushSession();
        } catch (Exception e) {
        }
    }

    public final void flushSession() {
        try {
            PlotlineSdk.getInstance().resetSessionCount();
            if (PlotlineSdk.getInstance().getRuleEngine() != null) {
                PlotlineSdk.getInstance().getRuleEngine().reset();
            }
        } catch (Exception e) {
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Acts only while FlowManager has a dialog that is showing, sending it the current step id;
     * the back-press hook and CampaignTrigger call it as well.
     */
    public static void sendPendingUpdate() {
        if (FlowManager.getInstance().activeDialog != null && FlowManager.getInstance().activeDialog.isShowing()) {
            FlowManager.getInstance().activeDialog.onAction(
                FlowManager.getCurrentStepId(), null, null, null, null, true, false);
        }
    }

    /**
     * With locale2 equal to NATIVE the activity's local class name is used as the screen;
     * otherwise the SDK's current screen is shown only when it is non-empty.
     */
    public void handleResume(Activity activity) {
        currentActivity = activity;
        if (PlotlineSdk.getInstance().getLocale2().equals("NATIVE")) {
            PlotlineSdk.showStep(activity.getLocalClassName());
        } else if (!PlotlineSdk.getInstance().getCurrentScreen().isEmpty()) {
            PlotlineSdk.showStep(PlotlineSdk.getInstance().getCurrentScreen());
        }

        FlowManager.attachFocusListener(activity);
        DebugLog.logMessage("Activity onResume:" + activity.getLocalClassName());

        // on back press, close the pending dialog and briefly disable this callback
        if (backPressedCallback != null) {
            backPressedCallback.remove();
            backPressedCallback = null;
        }
        // The hook is installed only on FragmentActivity instances and only while isLoggedIn
        // returns false.
        if (activity instanceof FragmentActivity && !PlotlineSdk.getInstance().isLoggedIn()) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            fragmentActivity.getOnBackPressedDispatcher().addCallback(backPressedCallback = new OnBackPressedCallback(true) {
                @Override public void handleOnBackPressed() {
                    ActivityTracker.sendPendingUpdate();
                    // Disabling before calling onBackPressed lets the dispatcher skip this
                    // callback and perform the normal back action instead of calling it again.
                    setEnabled(false);
                    fragmentActivity.onBackPressed();
                    // new Handler() binds to the current thread's looper; after 200 ms the
                    // callback is re-enabled so later back presses flush again.
                    new Handler().postDelayed(() -> {
                        try {
                            this.reenable();
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }, 200);
                }
                public final void reenable() {
                    setEnabled(true);
                }
            });
        }
    }

	/**
	 * Returns a new list, empty unless the current activity is a FragmentActivity; only fragments
	 * of its support fragment manager are included, not their child fragments.
	 */
	public List<Fragment> getFragments() {
        // All the active fragments
        List<Fragment> fragmentList = new ArrayList<>();
        if (currentActivity != null && currentActivity instanceof FragmentActivity) {
            fragmentList.addAll(((FragmentActivity) currentActivity).getSupportFragmentManager().getFragments());
        }
        return fragmentList;
    }
}
