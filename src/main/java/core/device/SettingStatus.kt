package core.device

/**
 * A stored on/off setting of the user or device.
 */
class SettingStatus(val isEnabled: Boolean)
