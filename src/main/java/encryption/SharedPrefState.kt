package encryption

/**
 * The layout an instance's preferences are stored in.
 */
enum class SharedPrefState {
    NON_ENCRYPTED,
    ENCRYPTED_V1,
    ENCRYPTED_V2
}
