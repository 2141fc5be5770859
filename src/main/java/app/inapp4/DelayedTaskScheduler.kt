/*
 * Runs runnables after a delay given in seconds on one shared background thread, so scheduled
 * tasks never run concurrently.
 */
package app.inapp4

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object DelayedTaskScheduler {

    private val executor = Executors.newSingleThreadScheduledExecutor()

    fun schedule(delayInSeconds: Long, runnable: Runnable): ScheduledFuture<*> {
        return executor.schedule(runnable, delayInSeconds, TimeUnit.SECONDS)
    }
}
