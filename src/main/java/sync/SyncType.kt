package sync

/**
 * Why data is synced at once.
 */
enum class SyncType {
    USER_IDENTIFIER_SET_OR_UPDATE,
    LOGOUT
}
