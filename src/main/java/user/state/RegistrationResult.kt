package user.state

/**
 * The user and session events observers are told of.
 */
enum class RegistrationResult {
    LOGOUT_STARTED,
    LOGOUT_COMPLETED,
    SESSION_CHANGED,
    USER_DELETED,
    USER_IDENTITY_SET,
    USER_IDENTITY_UPDATED,
    USER_REGISTERED,
    USER_UN_REGISTERED,
    USER_UNIQUE_ID_SET
}
