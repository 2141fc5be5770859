package types

/**
 * How an in-app is rendered.
 */
enum class InAppType {
    HTML,
    NATIVE,
}
