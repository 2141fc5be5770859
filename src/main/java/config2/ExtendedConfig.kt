package config2

/**
 * Optional SDK features read from resources.
 */
data class ExtendedConfig(
    val networkLoggingEnabled: Boolean,
    val attributionEnabled: Boolean,
    val extensions: List<String>,
    val featuresConfig: ScreenNameTrackingConfig
)
