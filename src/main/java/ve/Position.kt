package ve

/**
 * Where the close button sits on its container.
 */
enum class Position {
    LEFT,
    RIGHT,
}
