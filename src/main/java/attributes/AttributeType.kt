package attributes

import app.sdk.Attribute

/**
 * Rules on user attributes.
 */
object AttributeType {

    @JvmStatic
    fun isPortfolioLevelAttribute(attribute: Attribute): Boolean = attribute.level == AttributeLevel.PORTFOLIO
}

/**
 * The identifier name each standard user attribute is tracked under.
 */
fun attributeMapping(): Map<String, String> = mapOf(
    "USER_ATTRIBUTE_UNIQUE_ID" to "uid",
    "USER_ATTRIBUTE_USER_EMAIL" to "email",
    "USER_ATTRIBUTE_USER_MOBILE" to "mobile"
)
