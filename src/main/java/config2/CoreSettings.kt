package config2

/**
 * App icons (resource ids, -1 when missing), the date format shown to users and the Firebase switch.
 */
data class CoreSettings(
    val iconPrimary: Int,
    val iconSecondary: Int,
    val dateFormat: String,
    val enableFirebase: Boolean
)
