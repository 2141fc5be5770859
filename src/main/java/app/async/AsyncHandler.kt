/*
 * Runs background work on two pools built from one shared thread factory: a cached pool that
 * starts tasks at once, and a one-thread pool that runs them in submission order. The execute
 * methods use the cached pool and the submit methods use the one-thread pool. Failures to hand
 * over a task are logged, not thrown.
 */
package app.async

import app.threading.ThreadFactoryProvider
import app.log.Logger
import java.util.concurrent.ExecutorService

/**
 * This class is responsible for running a task in background.
 **/
class AsyncHandler(threadFactory: ThreadFactoryProvider) {

    /**
     * Prefix for the log messages written when a pool refuses a task.
     */
    private val tag = "Core_AsyncHandler"

    /**
     * The cached pool creates threads on demand and reuses idle ones.
     */
    private val unrestrictedExecutor: ExecutorService = createExecutorService<ExecutorService>(
        executorServiceType = ExecutorType.UNRESTRICTED_POOL_SIZE,
        threadFactory = threadFactory
    )

    // Single worker thread, so submitted jobs run one after another.
    private val restrictedExecutor: ExecutorService = createExecutorService<ExecutorService>(
        executorServiceType = ExecutorType.RESTRICTED_POOL_SIZE,
        threadFactory = threadFactory,
        poolSize = 1
    )

    /**
     * This method executes a task asynchronously on a cached thread.
     */
    fun executeJob(
        job: Job,
        onComplete: ((job: Job) -> Unit),
    ) {
        // The callback runs on the same worker only after job.runnable returns normally, so an
        // exception from the job skips it.
        executeRunnable(
            Runnable {
                job.runnable.run()
                onComplete.invoke(job)
            }
        )
    }

    fun executeRunnable(runnable: Runnable) {
        try {
            // A rejection or any other throwable from the pool is caught here and logged, so the
            // caller never sees it.
            unrestrictedExecutor.execute(runnable)
        } catch (throwable: Throwable) {
            Logger.log(1, throwable) {
                "$tag execute() : "
            }
        }
    }

    fun submitJob(
        job: Job,
        onComplete: (job: Job) -> Unit,
    ) {
        submitRunnable(
            Runnable {
                job.runnable.run()
                onComplete.invoke(job)
            }
        )
    }

    fun submitRunnable(runnable: Runnable) {
        try {
            // The returned Future is not kept, so an exception thrown by the task stays inside it.
            restrictedExecutor.submit(runnable)
        } catch (throwable: Throwable) {
            Logger.log(1, throwable) {
                "$tag submit() : "
            }
        }
    }
}
