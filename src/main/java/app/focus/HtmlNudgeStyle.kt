/*
 * Margin, width and height. Data class equality compares all three.
 */
package app.focus

import qe.Margin

internal data class HtmlNudgeStyle(
    val margin: Margin,
    val width: Double,
    val height: Double,
)
