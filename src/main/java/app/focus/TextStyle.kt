/*
 * Text appearance over copied base layout values: a font, an optional background, border and
 * focused-state style, visibility, a line limit and alignment.
 */
package app.focus

import qe.Background
import qe.Border
import qe.Font
import ve.Alignment
import ve.Visibility

internal open class TextStyle(
    inAppStyle: InAppStyle,
    val font: Font,
    val background: Background?,
    val border: Border?,
    val visibility: Visibility,
    val maxLines: Int,
    val focusedStateStyle: FocusedStateTextStyle?,
    val textAlignment: Alignment
) : InAppStyle(inAppStyle) {

    /**
     * Shorter constructor, used by ButtonStyle. It fixes visibility to VISIBLE and maxLines to -1.
     * The -1 is stored as given, so code reading maxLines must handle it.
     */
    constructor(
        inAppStyle: InAppStyle,
        font: Font,
        background: Background?,
        border: Border?,
        focusedStateStyle: FocusedStateTextStyle?,
        textAlignment: Alignment,
    ) : this(
        inAppStyle = inAppStyle,
        font = font,
        background = background,
        border = border,
        visibility = Visibility.VISIBLE, // display visible by default
        maxLines = -1,
        focusedStateStyle = focusedStateStyle,
        textAlignment = textAlignment
    )

    /**
     * Ends with super.toString(), so subclasses that prefix their own fields get the full chain
     * printed.
     */
    override fun toString(): String {
        return "TextStyle(font=$font, background=$background, border=$border, visibility=$visibility, " +
                "maxLines=$maxLines, focusedStateStyle=$focusedStateStyle, textAlignment=$textAlignment) ${super.toString()}"
    }

}
