package reporting

import app.log.Logger

/**
 * Logs an SDK error when its condition holds.
 */
internal object ExceptionLogger {
    fun log(error: Throwable, condition: () -> Boolean) {
        if (condition()) Logger.print(1, error) { error.message ?: "" }
    }
}
