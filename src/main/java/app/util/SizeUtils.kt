package app.util

/**
 * The size of the text in UTF-8.
 */
internal fun getSizeInBytes(text: String): Int = text.toByteArray(Charsets.UTF_8).size
