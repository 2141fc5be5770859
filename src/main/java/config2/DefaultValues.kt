package config2

/**
 * Defaults for the list settings read from resources.
 */
object DefaultValues {
    @JvmStatic
    fun defaultTagList(): List<String> = emptyList()

    @JvmStatic
    fun defaultFeatureSet(): Set<String> = emptySet()

    @JvmStatic
    fun defaultExtendedList(): List<String> = emptyList()
}
