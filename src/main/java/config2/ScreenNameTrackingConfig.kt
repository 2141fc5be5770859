package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Configuration for package filtering of tracked screen names.
 */
@Serializable
@SerialName("com.moengage.core.config.ScreenNameTrackingConfig")
public data class ScreenNameTrackingConfig(
    val isPackageFilteringEnabled: Boolean,
    val whitelistedPackages: Set<String>,
) {
    /**
     * The whitelist is filled while filtering is off, so copy(isPackageFilteringEnabled = true)
     * keeps the default packages.
     */
    public companion object {
        /** `false` — package filtering disabled, default whitelist. */
        @JvmStatic
        public fun createDefault(): ScreenNameTrackingConfig = ScreenNameTrackingConfig(
            isPackageFilteringEnabled = false,
            whitelistedPackages = DefaultValues.defaultFeatureSet(),
        )
    }
}
