/*
 * Routes lazily built log messages to sets of LogAdapters. Each Logger carries a tag, a subTag and
 * its own synchronized adapter set, and all of its logging methods end in dispatch with level 5 as
 * the default. dispatch calls the message and data lambdas only for adapters that accept the
 * level. The companion holds one global LogDispatcher, which gets a DefaultLogAdapter when the
 * companion initializes, and its static methods forward to that dispatcher rather than to any
 * instance's adapters.
 */
package app.log

import model.NamedValue
import java.util.Collections

/**
 * The constructor is private, so instances come only from the companion's factories.
 */
class Logger private constructor(private val tag: String, private val subTag: String = "", private val adapters: Set<LogAdapter>) {

    /**
     * A synchronized set still needs a manual lock for iteration, which dispatch takes.
     */
    private val syncedAdapters: MutableSet<LogAdapter> = Collections.synchronizedSet(mutableSetOf())

    init {
        syncedAdapters.addAll(adapters)
    }

    fun addAdapter(adapter: LogAdapter) {
        try {
            syncedAdapters.add(adapter)
        } catch (e: Throwable) {
        }
    }

    fun addAdapters(adapters: Set<LogAdapter>) {
        try {
            syncedAdapters.addAll(adapters)
        } catch (e: Throwable) {
        }
    }

    fun removeAdapter(adapter: LogAdapter) {
        try {
            syncedAdapters.remove(adapter)
        } catch (e: Throwable) {
        }
    }

    fun log(
        level: Int = 5,
        throwable: Throwable? = null,
        logData: () -> List<NamedValue> = { emptyList() },
        message: () -> String
    ) {
        dispatch(level = level, throwable = throwable, logData = logData, message = message)
    }

    fun print(level: Int = 5, throwable: Throwable? = null, message: () -> String) =
        dispatch(level = level, throwable = throwable, message = message)

    fun printLog(
        level: Int = 5,
        throwable: Throwable? = null,
        logData: () -> List<NamedValue> = { emptyList() },
        message: () -> String
    ) = dispatch(level = level, throwable = throwable, logData = logData, message = message)

    fun logWithDefaults(priority: Int = 5, throwable: Throwable? = null, message: () -> String) =
        dispatch(level = priority, throwable = throwable, message = message)

    /**
     * The data lambda becomes the message text, and the named values are left empty.
     */
    fun logWithData(level: Int = 5, throwable: Throwable? = null, data: () -> String) =
        dispatch(level = level, throwable = throwable, message = data)

    fun verbose(message: () -> String) = dispatch(message = message)

    fun dispatch(
        level: Int = 5,
        throwable: Throwable? = null,
        logData: () -> List<NamedValue> = { emptyList() },
        message: () -> String
    ) {
        try {
            // Holding the set's lock keeps concurrent add or remove calls from breaking the
            // iteration.
            synchronized(syncedAdapters) {
                syncedAdapters.forEach { adapter ->
                    if (adapter.isLoggable(level)) {
                        // The lambdas run once for each accepting adapter, so they may run several
                        // times, or not at all when no adapter accepts the level.
                        val msg = message()
                        val data = logData()
                        adapter.log(
                            level = level,
                            tag = tag,
                            subTag = subTag,
                            message = msg,
                            logData = data,
                            throwable = throwable
                        )
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Logs a message to configured adapters
     */
    fun logWithLevel(level: Int, message: () -> String) {
        dispatch(
            message = message,
            level = level,
            logData = { emptyList() }
        )
    }

    fun logVerbose(message: () -> String) {
        dispatch(
            message = message
        )
    }

    companion object {

        /**
         * Target of every companion logging call.
         */
        private val globalLogger = LogDispatcher()

        init {
            globalLogger.addAdapter(
                DefaultLogAdapter()
            )
        }

        fun addAdapter(logAdapter: LogAdapter) {
            globalLogger.addAdapter(logAdapter)
        }

        fun removeAdapter(logAdapter: LogAdapter) {
            globalLogger.removeAdapter(logAdapter)
        }

        @JvmStatic
        fun log(
            level: Int = 5,
            throwable: Throwable? = null,
            message: () -> String
        ) {
            // Goes to the global dispatcher, not to any Logger instance's adapters.
            dispatch(level = level, throwable = throwable, message = message)
        }

        fun print(level: Int = 5, throwable: Throwable? = null, message: () -> String) =
            dispatch(level = level, throwable = throwable, message = message)

        @JvmStatic
        fun printLog(level: Int = 5, throwable: Throwable? = null, message: () -> String) =
            dispatch(level = level, throwable = throwable, message = message)

        /**
         * Logs a message to global logger.
         */
        fun dispatch(
            level: Int = 5,
            throwable: Throwable? = null,
            logData: () -> List<NamedValue> = { emptyList() },
            message: () -> String
        ) {
            globalLogger.dispatch(
                level = level,
                throwable = throwable,
                logData = logData,
                message = message
            )
        }

        /**
         * Logs a message to global logger.
         */
        fun logWithLevel(level: Int, message: () -> String) {
            dispatch(message = message, level = level)
        }

        fun logVerbose(message: () -> String) {
            dispatch(message = message)
        }

        @JvmStatic
        fun forTag(tag: String): Logger {
            // Starts with no adapters, so its calls log nothing until addAdapter is used.
            return Logger(tag = tag, adapters = emptySet())
        }

        @JvmStatic
        fun forTagAndSubTag(tag: String, subTag: String): Logger {
            return Logger(tag = tag, subTag = subTag, adapters = emptySet())
        }

        @JvmStatic
        fun forTagSubTagAdapters(
            tag: String,
            subTag: String,
            adapters: Set<LogAdapter>
        ): Logger {
            return Logger(tag = tag, subTag = subTag, adapters = adapters)
        }
    }
}
