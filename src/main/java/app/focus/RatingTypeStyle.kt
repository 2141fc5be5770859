/*
 * Pairs a rating type with the shared rating fields. toString is inherited unchanged from
 * InAppStyle.
 */
package app.focus

import qe.Border
import ve.RatingType

internal class RatingTypeStyle(
    inAppStyle: InAppStyle,
    border: Border?,
    realHeight: Double,
    maxRating: Int,
    val ratingType: RatingType,
) : RatingStyleBase(inAppStyle, border, realHeight, maxRating)
