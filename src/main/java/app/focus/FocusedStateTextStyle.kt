/*
 * Focused-state style with a font added. The given base style's background, border and start-focus
 * flag are passed up as this object's superclass fields.
 */
package app.focus

import qe.Font

internal class FocusedStateTextStyle(
    val font: Font,
    baseFocusedStateStyle: BaseFocusedStateStyle,
) : BaseFocusedStateStyle(
    baseFocusedStateStyle.background,
    baseFocusedStateStyle.border,
    baseFocusedStateStyle.hasStartFocus,
) {
    override fun toString(): String {
        return "FocusedStateTextStyle(font=$font) ${super.toString()}"
    }
}
