/*
 * Container appearance: base layout values copied from another style, plus an optional border,
 * background, animation and display size, and a required content alignment.
 */
package app.focus

import qe.Animation
import qe.Background
import qe.Border
import ve.Alignment
import ve.DisplaySize

internal class ContainerStyle(
    inAppStyle: InAppStyle,
    val border: Border?,
    val background: Background?,
    val animation: Animation?,
    val displaySize: DisplaySize?,
    val contentAlignment: Alignment,
) : InAppStyle(inAppStyle) {
    /**
     * The base layout values come last, through InAppStyle.toString.
     */
    override fun toString(): String {
        return "ContainerStyle(border=$border, background=$background, animation=$animation, " +
                "displaySize=$displaySize, contentAlignment=$contentAlignment) ${super.toString()}"
    }
}
