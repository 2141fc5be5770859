package registration

/**
 * Whether a call enrols the user's device or takes it out.
 */
enum class RegistrationType {
    REGISTER,
    UNREGISTER
}
