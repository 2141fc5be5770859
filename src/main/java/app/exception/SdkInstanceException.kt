package app.exception

/**
 * No SDK instance could serve the call.
 */
class SdkInstanceException(message: String) : Exception(message)
