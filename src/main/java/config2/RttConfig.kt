package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Configuration for RTT background sync.
 */
@Serializable
@SerialName("com.moengage.core.config.RttConfig")
public data class RttConfig(
    val isBackgroundSyncEnabled: Boolean,
) {
    /**
     * Each call builds a new enabled config, and data-class equality makes every result equal.
     */
    public companion object {
        /** `true` — background sync is enabled. */
        @JvmStatic
        public fun createEnabled(): RttConfig = RttConfig(isBackgroundSyncEnabled = true)
    }
}
