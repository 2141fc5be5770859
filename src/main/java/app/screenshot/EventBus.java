package app.screenshot;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs the SDK's background tasks one after another, in the order they are posted, and runs
 * delayed tasks on the main thread.
 */
public class EventBus {
    public static void post(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public static void post(PigeonMessages task) {
        schedule(task);
    }

    public static void schedule(PigeonMessages task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, task.delaySeconds * 1000L);
    }
}
