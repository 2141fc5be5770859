package enums

/**
 * The kinds of widget a native in-app is made of.
 */
enum class WidgetType2 {
    TEXT,
    FEEDBACK_TEXT,
    IMAGE,
    BUTTON,
    RATING,
    VIDEO,
    CUSTOM_RATING,
    CLOSE_BUTTON,
}
