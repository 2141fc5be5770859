/*
 * Internal Error type for initialisation failures, built from message, cause, or both.
 */
package app.error

internal class SdkInitError: Error {
    constructor(detailMessage: String) : super(detailMessage)
    constructor(throwable: Throwable?): super(throwable)
    constructor(detailMessage: String?, throwable: Throwable?): super(detailMessage, throwable)
}
