package app.log

import model.NamedValue

/**
 * A destination for log entries: logcat, the SDK's log store, ...
 */
interface LogAdapter {

    fun log(
        level: Int,
        tag: String,
        subTag: String,
        message: String,
        logData: List<NamedValue>,
        throwable: Throwable?
    )

    fun isLoggable(level: Int): Boolean
}
