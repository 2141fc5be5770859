package app.sync2

/**
 * What started a data sync.
 */
enum class TriggerPoint {
    APP_BACKGROUND,
    APP_BACKGROUND_FALLBACK,
    APP_BACKGROUND_PERIODIC_FLUSH,
    USER_IDENTITY,
    LOGOUT
}
