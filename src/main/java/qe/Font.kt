package qe

/**
 * A text's font: its name, size (sp) and colour.
 */
data class Font(val name: String, val size: Int, val color: Color)
