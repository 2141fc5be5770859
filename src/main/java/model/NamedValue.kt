package model

/**
 * A named value attached to a log entry.
 */
data class NamedValue(val name: String, val value: Any?)
