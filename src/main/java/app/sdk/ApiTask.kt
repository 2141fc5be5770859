package app.sdk

/**
 * The result of a server call for its caller: the data on success, an optional reason on failure.
 */
sealed class ApiTask

class Success<T>(val data: T) : ApiTask()

class Failure<T>(val data: T? = null) : ApiTask()
