package types

/**
 * A navigation target: an activity class name, a deep link, or a web page shown in the SDK's web
 * view.
 */
enum class NavigationType {
    SCREEN,
    DEEP_LINKING,
    RICH_LANDING,
}
