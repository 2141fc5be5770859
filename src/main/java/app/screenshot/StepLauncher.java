package app.screenshot;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.trigger2.ActivityTracker;
import app.trigger2.PlotlineSdk;

/**
 * Watches one screen: once it has laid out, and again on each refresh, it lets the active flow
 * show a step that waits for an element of this screen. Pausing or stopping ends the watch;
 * dismiss closes the step on screen.
 */
public class StepLauncher {
    public final String screenName;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Activity activity;
    public boolean paused = false;
    public boolean stopped = false;
    public final Runnable check = this::checkScreen;

    public StepLauncher(String screenName) {
        this.screenName = screenName;
    }

    public void start(Activity activity) {
        this.activity = activity;
        handler.postDelayed(check, PlotlineSdk.getInstance().getRetryDelayMillis());
    }

    public void checkScreen() {
        if (!paused && !stopped && screenName.equals(PlotlineSdk.getInstance().getCurrentScreen())) {
            PlotlineSdk.getInstance().getStateStore().processEvents(activity, null, false);
        }
    }

    public void refresh() {
        paused = false;
        handler.removeCallbacks(check);
        handler.postDelayed(check, PlotlineSdk.getInstance().getRetryDelayMillis());
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            handler.removeCallbacks(check);
        }
    }

    public void stop(boolean dismissStep) {
        stopped = true;
        handler.removeCallbacks(check);
        if (dismissStep) {
            dismiss();
        }
    }

    public void dismiss() {
        ActivityTracker.sendPendingUpdate();
    }
}
