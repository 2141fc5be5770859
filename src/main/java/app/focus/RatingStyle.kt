/*
 * Adds a colour and a half-step flag. The border, real height and maximum rating are stored in
 * RatingStyleBase, and toString reads border and height back from there but does not print
 * maxRating.
 */
package app.focus

import qe.Border
import qe.Color

internal class RatingStyle(
    inAppStyle: InAppStyle,
    border: Border?,
    val color: Color,
    maxRating: Int,
    val halfStepAllowed: Boolean,
    realHeight: Double,
) : RatingStyleBase(inAppStyle, border, realHeight, maxRating) {
    override fun toString(): String {
        return "RatingStyle(border=$border, color=$color, isHalfStepAllowed=$halfStepAllowed, " +
                "realHeight=$realHeight) ${super.toString()}"
    }
}
