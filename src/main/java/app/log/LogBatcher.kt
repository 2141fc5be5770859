/*
 * Collects log entries into batches of 30 and passes full batches to storage. log() hands each
 * call to a single background thread, which runs addToBuffer under a lock to build a LogEntry and
 * append it to the buffer. When the thirtieth entry arrives, enqueueBuffer moves a copy of the
 * buffer into the queue and schedules flushQueue on the SDK's task manager, unless a flush is
 * already running. flushQueue drains the queue batch by batch, then clears the flag and schedules
 * itself again if batches remain. Fewer than 30 entries stay in the buffer until more arrive.
 */
package app.log

import android.content.Context
import app.device.ObservableValue
import app.device.TimeUtils
import app.sdk.SdkInstance
import model.LogDetails
import model.LogEntry
import model.NamedValue
import core.device.AnalyticsController
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

internal class LogBatcher(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {

    /**
     * Guards the buffer and pendingCount while an entry is added and, at 30, moved to the queue.
     */
    private val lock = Any()

    /**
     * A single worker thread, so entries reach the buffer in the order log() was called.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Full batches waiting for flushQueue; the queue is unbounded, so put never waits.
     */
    private val queue = LinkedBlockingQueue<List<LogEntry>>()

    /**
     * True while flushQueue drains the queue; enqueueBuffer schedules no new flush while it is
     * set.
     */
    private val isFlushing = ObservableValue(false)

    /**
     * Counts entries added since the last hand-over and is reset together with the buffer, so it
     * tracks the buffer's size.
     */
    private var pendingCount = 0

    private val buffer = Collections.synchronizedList(mutableListOf<LogEntry>())

    companion object {

        private fun submitLog(
            logBatcher: LogBatcher,
            level: Int,
            message: String,
            logData: List<NamedValue>,
            throwable: Throwable?,
        ) {
            logBatcher.addToBuffer(level, message, logData, throwable)
        }

        private fun flushQueue(logBatcher: LogBatcher) {
            try {
                logBatcher.isFlushing.set(true)

                while (logBatcher.queue.isNotEmpty()) {
                    // poll returns null if the queue was emptied between the check and the poll,
                    // and break then ends the loop.
                    val logs = logBatcher.queue.poll() ?: break
                    // An exception here stops draining, and the remaining batches stay in the
                    // queue for the recheck below.
                    AnalyticsController.getStorageController(logBatcher.context, logBatcher.sdkInstance)
                        .insertLogs(logs)
                }
            } catch (e: Throwable) {
            }
            // The flag is reset outside the try, so a failed insert does not block later flushes.
            // Batches still queued once the flag is reset get another flush.
            logBatcher.isFlushing.set(false)
            if (logBatcher.queue.isNotEmpty()) {
                logBatcher.scheduleFlush()
            }
        }
    }

    private fun addToBuffer(level: Int, message: String, logData: List<NamedValue>, throwable: Throwable?) {
        synchronized(lock) {
            try {
                // Blank messages are dropped before they are counted.
                if (message.isBlank()) return
                // A level missing from LogLevelNames.names is stored as "verbose".
                val logLevel = LogLevelNames.names[level] ?: "verbose"

                val entry = LogEntry(
                    level = logLevel,
                    time = TimeUtils.getCurrentTimeString(),
                    details = LogDetails(
                        message = message,
                        logData = logData,
                        stackTrace = LogUtil.stackTraceToString(throwable)
                    )
                )
                buffer.add(entry)

                pendingCount++
                // Hand the buffer over once a batch of 30 entries has accumulated.
                if (pendingCount == 30) {
                    enqueueBuffer()
                }
            } catch (e: Throwable) {
            }
        }
    }

    private fun enqueueBuffer() {
        // The copy keeps the queued batch intact when the buffer is cleared below.
        val batch = ArrayList(buffer)
        pendingCount = 0
        buffer.clear()

        queue.put(batch)

        // If a flush is running, its loop or its recheck after resetting the flag picks up this
        // batch.
        if (!isFlushing.get()) {
            scheduleFlush()
        }
    }

    fun log(level: Int, message: String, logData: List<NamedValue>, throwable: Throwable?) {
        // Returns at once; the entry and its timestamp are built later, when the worker thread
        // runs it.
        executor.submit(Runnable { submitLog(this, level, message, logData, throwable) })
    }

    private fun scheduleFlush() {
        try {
            // A failure to schedule is swallowed, and the batch waits in the queue until a later
            // enqueue schedules a flush.
            sdkInstance.taskManager.execute { flushQueue(this) }
        } catch (e: Throwable) {
        }
    }
}
