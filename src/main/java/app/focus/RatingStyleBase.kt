/*
 * Shared rating fields: an optional border, the real height and the maximum rating.
 */
package app.focus

import qe.Border

internal open class RatingStyleBase(
    inAppStyle: InAppStyle,
    val border: Border?,
    val realHeight: Double,
    val maxRating: Int,
) : InAppStyle(inAppStyle)
