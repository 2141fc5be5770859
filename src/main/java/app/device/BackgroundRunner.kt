package app.device

import java.util.concurrent.Executors

private val backgroundExecutor by lazy { Executors.newCachedThreadPool() }

/**
 * Runs [block] off the calling thread, for callbacks into the app.
 */
fun runOnBackground(block: () -> Unit) {
    backgroundExecutor.execute(block)
}
