package app.sdk

/**
 * The kind of device the app runs on, sent with in-app requests.
 */
enum class DeviceType {
    MOBILE,
    TABLET,
    TV,
}
