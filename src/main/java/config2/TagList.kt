package config2

/**
 * Tags read from resources and whether the app may set them.
 */
data class TagList(val tags: List<String>, val allowSetTags: Boolean)
