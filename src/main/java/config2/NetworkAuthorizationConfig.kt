/*
 * Holds a mutable JWT authorization flag; createDefault builds one with the flag off.
 */
package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.NetworkAuthorizationConfig")
data class NetworkAuthorizationConfig (
    var isJwtEnabled: Boolean) {
    companion object {
        /**
         * JvmStatic exposes createDefault as a static method to Java.
         */
        @JvmStatic
        fun createDefault(): NetworkAuthorizationConfig {
            return NetworkAuthorizationConfig(isJwtEnabled = false)
        }
    }
}
