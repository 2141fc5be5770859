package ve

/**
 * The size a resizeable nudge shows at.
 */
enum class DisplaySize {
    FULLSCREEN,
    MINIMISED,
}
