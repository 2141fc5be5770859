package app.sync

/**
 * Whether the event of a node must happen, or must not happen within the wait period.
 */
enum class FilterStatus {
    HAS_EXECUTED,
    HAS_NOT_EXECUTED,
}
