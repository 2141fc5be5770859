/*
 * Holds one serializable flag for PushKit registration, stored under a fixed serialized type name
 * rather than this Kotlin package.
 */
package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Configuration for PushKit registration.
 */
@Serializable
@SerialName("com.moengage.core.config.PushKitConfig")
public data class PushKitConfig(
    val isRegistrationEnabled: Boolean,
) {
    /**
     * JvmStatic lets Java call createDisabled directly on the class.
     */
    public companion object {
        /** `false` — registration is disabled. */
        @JvmStatic
        public fun createDisabled(): PushKitConfig = PushKitConfig(isRegistrationEnabled = false)
    }
}
