package security

/**
 * The key request bodies are encrypted with (Base64 AES-256 key and its version), when enabled.
 */
class EncryptionKey(val isEnabled: Boolean, val key: String, val version: String) {
    companion object {
        @JvmStatic
        fun defaultKey(): EncryptionKey = EncryptionKey(false, "", "")
    }
}
