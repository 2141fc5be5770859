package model

/**
 * Whether the user lets the app post notifications.
 */
enum class NotificationStatus {
    ALLOWED,
    DENIED
}
