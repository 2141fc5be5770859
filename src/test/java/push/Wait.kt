package push

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Reads until [expected] comes, for work the SDK does on its own threads (or posts to the main
 * thread), generously, then returns the last read.
 */
fun <T> eventually(expected: T, read: () -> T): T {
    val end = System.currentTimeMillis() + 15_000
    while (read() != expected && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    return read()
}

/** Lets the jobs of the SDK's start (queued when the app started) run first, as a user's first push would. */
fun awaitStart(sdkInstance: app.sdk.SdkInstance) {
    val latch = java.util.concurrent.CountDownLatch(1)
    sdkInstance.taskManager.submit(app.async.Job("TEST_WAIT", false) { latch.countDown() })
    check(latch.await(15, java.util.concurrent.TimeUnit.SECONDS)) { "SDK start jobs did not finish" }
}
