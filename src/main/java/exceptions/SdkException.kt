package exceptions

/**
 * An SDK call could not be done.
 */
class SdkException(message: String) : Exception(message)
