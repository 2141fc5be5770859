package app.data

/**
 * What asks for a meta sync: the app coming to the foreground, or a change of user identity that
 * needs one at once.
 */
enum class SyncType {
    APP_OPEN,
    IMMEDIATE,
}
