/*
 * Serializable on/off flag for storage encryption, with a factory that builds the off state.
 */
package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * On/off switch for storage encryption.
 */
@Serializable
@SerialName("com.moengage.core.config.StorageEncryptionConfig")
public data class StorageEncryptionConfig(
    val isEncryptionEnabled: Boolean,
) {
    /**
     * This factory has no JvmStatic, so Java callers must go through the Companion instance.
     */
    public companion object {
        /** `false` by default. */
        public fun createDisabled(): StorageEncryptionConfig = StorageEncryptionConfig(
            isEncryptionEnabled = false,
        )
    }
}
