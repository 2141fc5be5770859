package executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs work on the app's main thread.
 */
object MainThreadDispatcher {

    @JvmStatic
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getExecutor(): Executor = Executor { handler.post(it) }
}
