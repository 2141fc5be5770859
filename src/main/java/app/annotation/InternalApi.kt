package app.annotation

/**
 * Marks members that are public only for the SDK's own modules.
 */
@Retention(AnnotationRetention.BINARY)
annotation class InternalApi
