package widgets

/**
 * The widget a user input comes from.
 */
enum class WidgetType {
    RATING,
    CUSTOM_RATING,
}
