package app.threading

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes threads named by its ThreadNameBuilder, numbered from 1 in the order they are made.
 */
class ThreadFactoryProvider private constructor(private val threadNameBuilder: ThreadNameBuilder) : ThreadFactory {
    private val count = AtomicInteger(0)

    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, threadNameBuilder.nameFor(count.incrementAndGet()))

    companion object {
        fun create(threadNameBuilder: ThreadNameBuilder) = ThreadFactoryProvider(threadNameBuilder)
    }
}
