package config2

import kotlinx.serialization.Serializable

/**
 * How notifications are shown: small and large icon, accent colour (resource ids, -1 for none) and
 * the display switches.
 */
@Serializable
data class DisplayConfig(
    val displayIcon: Int,
    val displayIconLarge: Int,
    val accentColor: Int,
    val spinMessages: Boolean,
    val delays: Boolean,
    val tapToHide: Boolean,
    val displayAfterDelay: Boolean = false
) {
    companion object {
        @JvmStatic
        fun defaultConfig(): DisplayConfig = DisplayConfig(-1, -1, -1, false, true, true)
    }
}
