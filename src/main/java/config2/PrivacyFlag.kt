package config2

import kotlinx.serialization.Serializable

/**
 * Whether the SDK's own push-token registration is turned off.
 */
@Serializable
data class PrivacyFlag(val disabled: Boolean) {
    companion object {
        @JvmStatic
        fun defaultConfig(): PrivacyFlag = PrivacyFlag(true)
    }
}
