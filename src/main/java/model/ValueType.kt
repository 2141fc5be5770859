package model

/**
 * The kinds of resource value the config loader reads.
 */
enum class ValueType {
    STRING,
    INTEGER,
    LONG,
    BOOLEAN,
    STRING_LIST,
    STRING_SET,
    DRAWABLE,
    COLOR
}
