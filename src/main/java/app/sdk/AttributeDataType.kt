package app.sdk

/**
 * The type an attribute value is stored and sent as.
 */
enum class AttributeDataType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    FLOAT,
    BOOLEAN,
    TIMESTAMP,
    LOCATION,
    ARRAY,
    OBJECT
}
