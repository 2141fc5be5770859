package types

/**
 * The actions a widget of an in-app can run.
 */
enum class ActionType {
    DISMISS,
    NAVIGATE,
    TRACK_DATA,
    CALL,
    COPY_TEXT,
    SMS,
    SHARE,
    CUSTOM_ACTION,
    CONDITION_ACTION,
    USER_INPUT,
    REQUEST_NOTIFICATION_PERMISSION,
    NAVIGATE_SETTINGS_NOTIFICATIONS,
    RATING_CHANGE,
    SET_TEXT,
}
