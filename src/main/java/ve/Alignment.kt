package ve

/**
 * Where a view or its text sits in its parent.
 */
enum class Alignment {
    START,
    CENTER,
    END,
    NONE,
}
