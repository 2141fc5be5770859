/*
 * Immutable encryption settings: an on/off flag plus separate encoded keys for debug and release
 * builds.
 */
package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name, not the config2 package, tags this type in serialized output.
 */
@Serializable
@SerialName("com.moengage.core.config.NetworkDataSecurityConfig")
data class NetworkDataSecurityConfig(
    val isEncryptionEnabled: Boolean,
    val encryptionEncodedDebugKey: String,
    val encryptionEncodedReleaseKey: String) {
    companion object {
        @JvmStatic
        fun createDefault(): NetworkDataSecurityConfig {
            return NetworkDataSecurityConfig(
                isEncryptionEnabled = false,
                encryptionEncodedDebugKey = "",
                encryptionEncodedReleaseKey = "")
        }
    }
}
