package app.sdk

import attributes.AttributeLevel

/**
 * A user attribute as the app sets it.
 */
data class Attribute(
    val name: String,
    val value: Any,
    val type: AttributeDataType,
    val level: AttributeLevel = AttributeLevel.PROJECT
)
