package encryption

/**
 * Whether an instance's stored data is encrypted.
 */
enum class StorageEncryptionState {
    NON_ENCRYPTED,
    ENCRYPTED
}
