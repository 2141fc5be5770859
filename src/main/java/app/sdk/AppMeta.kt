package app.sdk

/**
 * The host app's version.
 */
data class AppMeta(val versionCode: Int, val versionName: String)
