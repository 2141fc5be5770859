package cc

/**
 * A case-insensitive value is compared in lower case.
 */
fun String.normalizeCase(isCaseSensitive: Boolean): String = if (isCaseSensitive) this else lowercase()
