package model

/**
 * The platform the SDK runs on ("ANDROID") and, where it differs, the kind of OS.
 */
data class PlatformInfo(val platformType: String, val osType: String?)
