package nudge

/**
 * Where a non-intrusive nudge shows; ANY asks for a nudge of any position.
 */
enum class InAppPosition {
    TOP,
    BOTTOM,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    ANY,
}
