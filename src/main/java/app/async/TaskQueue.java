/*
 * Declares a task queue that takes runnables, optionally at the front, and removes or looks up
 * jobs.
 */
package app.async;

import annotation.NonNull;

public interface TaskQueue {

    void post(@NonNull Runnable runnable);

    boolean remove(@NonNull Job job);

    boolean contains(@NonNull Job job);


    void postAtFront(@NonNull Runnable runnable);
}
