/*
 * Wraps the storage encryption setting in a serializable security config with a default factory.
 */
package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.StorageSecurityConfig")
public data class StorageSecurityConfig(
    val storageEncryptionConfig: StorageEncryptionConfig,
) {
    public companion object {
        /**
         * Nests a new disabled encryption config, so the default leaves storage encryption off.
         */
        public fun createDefault(): StorageSecurityConfig = StorageSecurityConfig(
            storageEncryptionConfig = StorageEncryptionConfig.createDisabled(),
        )
    }
}
