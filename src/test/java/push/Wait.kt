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
