/*
 * Required background and border. toString replaces the data-class default with a brace format.
 */
package app.focus

import qe.Background
import qe.Border

internal data class RatingIconStyle(
    val background: Background,
    val border: Border,
){
    override fun toString(): String {
        return "RatingIconStyle{background:$background,border:$border}"
    }
}
