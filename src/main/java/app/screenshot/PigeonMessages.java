package app.screenshot;

/**
 * A task that EventBus runs on the main thread after a delay in seconds, unless it is cancelled
 * first.
 */
public class PigeonMessages implements Runnable {
    public final Runnable task;
    public final int delaySeconds;
    public boolean cancelled = false;

    public PigeonMessages(Runnable task, Integer delaySeconds) {
        this.task = task;
        this.delaySeconds = delaySeconds == null ? 0 : delaySeconds;
    }

    public void cancel(boolean mayInterrupt) {
        cancelled = true;
    }

    @Override
    public void run() {
        if (!cancelled) {
            task.run();
        }
    }
}
