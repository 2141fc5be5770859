package app.sdk

import app.async.AsyncHandler
import app.async.Job

/**
 * Runs an instance's background work: submit queues it on the instance's single worker thread, in
 * order; execute runs it on a pooled thread at once.
 */
class TaskHandler(private val asyncHandler: AsyncHandler) {

    fun submit(job: Job) = asyncHandler.submitJob(job) {}

    fun submit(runnable: Runnable) = asyncHandler.submitRunnable(runnable)

    fun execute(job: Job) = asyncHandler.executeJob(job) {}

    fun execute(runnable: Runnable) = asyncHandler.executeRunnable(runnable)
}
