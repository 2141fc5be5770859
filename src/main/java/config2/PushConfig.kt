/*
 * Gathers push settings into one serializable config whose properties can be reassigned after
 * construction, and defaultConfig fills each nested part from that part's own factory.
 */
package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.PushConfig")
data class PushConfig(
    var tokenRetryInterval: Long,
    var meta: DisplayConfig,
    var fcm: PrivacyFlag,
    var pushKit: PushKitConfig
) {
    companion object {
        /**
         * Exposed as a static method so Java callers can reach it on the class.
         */
        @JvmStatic
        fun defaultConfig(): PushConfig {
            return PushConfig(
                20,
                DisplayConfig.defaultConfig(),
                PrivacyFlag.defaultConfig(),
                PushKitConfig.createDisabled()
            )
        }
    }
}
