/*
 * Sends each entry under the tag SDK with an empty sub-tag. The message and data lambdas run only
 * for an adapter that accepts the level, once for each such adapter.
 */
package app.log

import model.NamedValue
import java.util.Collections

/**
 * Hands each entry of the global logger to every adapter that accepts its level.
 */
internal class LogDispatcher {

    private val adapters: MutableSet<LogAdapter> = Collections.synchronizedSet(mutableSetOf())

    fun addAdapter(adapter: LogAdapter) {
        adapters.add(adapter)
    }

    fun removeAdapter(adapter: LogAdapter) {
        adapters.remove(adapter)
    }

    fun dispatch(
        level: Int,
        throwable: Throwable?,
        logData: () -> List<NamedValue>,
        message: () -> String
    ) {
        try {
            // Iterating a synchronizedSet requires holding its lock. Any throw is swallowed.
            synchronized(adapters) {
                adapters.forEach { adapter ->
                    if (adapter.isLoggable(level)) {
                        adapter.log(level, "SDK", "", message(), logData(), throwable)
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }
}
