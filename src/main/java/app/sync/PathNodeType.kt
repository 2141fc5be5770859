package app.sync

/**
 * Whether a path node is an event of the primary or of the secondary condition.
 */
enum class PathNodeType {
    PRIMARY,
    SECONDARY,
}
