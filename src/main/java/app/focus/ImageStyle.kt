/*
 * Image appearance: an optional border and the real height and width, added to copied base layout
 * values.
 */
package app.focus

import qe.Border

internal class ImageStyle(
    inAppStyle: InAppStyle,
    val border: Border?,
    val realHeight: Double,
    val realWidth: Double,
) : InAppStyle(inAppStyle) {
    override fun toString(): String {
        return "ImageStyle(border=$border, realHeight=$realHeight, realWidth=$realWidth) ${super.toString()}"
    }
}
