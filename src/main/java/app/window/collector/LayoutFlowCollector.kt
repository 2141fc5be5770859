/*
 * Runs one collecting coroutine per consumer on a dispatcher backed by the caller's executor,
 * passing every flow value to that consumer until remove cancels it.
 */
package app.window.collector

import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Collects flows into consumers on an executor, one collection per consumer, until it is removed.
 */
class LayoutFlowCollector {

    private val lock = ReentrantLock()
    private val jobs = mutableMapOf<Consumer<*>, Job>()

    fun <T : Any> collect(executor: Executor, consumer: Consumer<T>, flow: Flow<T>) {
        lock.withLock {
            // A consumer that is already collecting keeps its first flow, and this call's flow is
            // dropped until remove frees the key.
            if (jobs[consumer] == null) {
                jobs[consumer] = CoroutineScope(executor.asCoroutineDispatcher()).launch {
                    flow.collect { consumer.accept(it) }
                }
            }
        }
    }

    fun remove(consumer: Consumer<*>) {
        // Removing a consumer that was never added does nothing.
        lock.withLock { jobs.remove(consumer)?.cancel() }
    }
}
