package config2

/**
 * A plain on/off setting read from resources.
 */
data class ToggleFlag(val enabled: Boolean)
