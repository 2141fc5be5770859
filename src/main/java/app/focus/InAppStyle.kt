/*
 * Base layout values that the text, button, image, container, close and rating styles extend:
 * size, margin, padding, a display flag, a focusability flag and view alignment.
 */
package app.focus

import qe.Margin
import qe.Padding
import ve.Alignment

internal open class InAppStyle(
    val height: Double,
    val width: Double,
    val margin: Margin,
    val padding: Padding,
    val display: Boolean,
    val isFocusable: Boolean,
    val viewAlignment: Alignment,
) {
    /**
     * Every subclass calls this copy constructor. It passes the same margin, padding and alignment
     * references, so the new style shares those objects with the source style.
     */
    constructor(inAppStyle: InAppStyle):this(
        height = inAppStyle.height,
        width = inAppStyle.width,
        margin = inAppStyle.margin,
        padding = inAppStyle.padding,
        display = inAppStyle.display,
        isFocusable = inAppStyle.isFocusable,
        viewAlignment = inAppStyle.viewAlignment,
    )

    override fun toString(): String {
        return "InAppStyle(height=$height, width=$width, margin=$margin, padding=$padding, " +
                "display=$display, isFocusable=$isFocusable, viewAlignment=$viewAlignment)"
    }
}
