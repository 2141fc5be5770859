/*
 * Thread numbers start at 1 and rise by one for each thread made, so the names come out as
 * "<name>-1", "<name>-2" and so on.
 */
package app.threading

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Creates the SDK's worker threads, each named by the given [ThreadNameBuilder].
 */
class ThreadFactoryProvider(private val threadNameBuilder: ThreadNameBuilder) : ThreadFactory {

    /**
     * The AtomicInteger gives each thread a distinct number even when threads are made from
     * several threads at once.
     */
    private val count = AtomicInteger(1)

    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, threadNameBuilder.name(count.getAndIncrement()))

    companion object {
        @JvmStatic
        fun create(threadNameBuilder: ThreadNameBuilder): ThreadFactoryProvider =
            ThreadFactoryProvider(threadNameBuilder)
    }
}
