package registration

/**
 * Whether the user's device is enrolled after a registration call.
 */
enum class RegistrationState {
    REGISTERED,
    UNREGISTERED
}
