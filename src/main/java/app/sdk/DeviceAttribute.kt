package app.sdk

/**
 * The last value sent for a device (or user) attribute.
 */
data class DeviceAttribute(val name: String, val value: String)
