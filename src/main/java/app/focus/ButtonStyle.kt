/*
 * Button appearance built through TextStyle's shorter constructor, so visibility is VISIBLE and
 * maxLines is -1. It adds only a minimum height.
 */
package app.focus

import qe.Background
import qe.Border
import qe.Font
import ve.Alignment

internal class ButtonStyle(
    inAppStyle: InAppStyle,
    font: Font,
    background: Background?,
    border: Border?,
    val minHeight: Int,
    focusedStateStyle: FocusedStateTextStyle?,
    textAlignment: Alignment,
) : TextStyle(
    inAppStyle = inAppStyle,
    font = font,
    background = background,
    border = border,
    focusedStateStyle = focusedStateStyle,
    textAlignment = textAlignment,
) {
    /**
     * The output runs ButtonStyle, then TextStyle, then InAppStyle text, through the super chain.
     */
    override fun toString(): String {
        return "ButtonStyle(minHeight=$minHeight) ${super.toString()}"
    }
}
