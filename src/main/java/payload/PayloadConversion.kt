package payload

import properties.PropertiesBuilder

/**
 * The event attributes of an offering or experience context map.
 */
fun Map<String, Any>.toPayload(isMultiEventEnabled: Boolean): PropertiesBuilder {
    val builder = PropertiesBuilder()
    forEach { (key, value) -> builder.addAttribute(key, value) }
    return builder
}
