/*
 * Adds a position to copied base layout values.
 */
package app.focus

import ve.Position

internal class CloseStyle(
    inAppStyle: InAppStyle,
    val position: Position,
) : InAppStyle(inAppStyle) {
    override fun toString(): String {
        return "CloseStyle(position=$position), ${super.toString()}"
    }
}
