package exceptions

import app.log.Logger

/**
 * Reports an unexpected condition in the SDK's logs.
 */
object ExceptionLogger {

    @JvmStatic
    fun logException(throwable: Throwable) {
        Logger.log(1, throwable) { "Core_ExceptionLogger logException() : ${throwable.message}" }
    }
}
