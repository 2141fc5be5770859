package qe

/**
 * Space inside a view, in percent of the screen's width (left, right) and height (top, bottom).
 */
data class Padding(val left: Double, val right: Double, val top: Double, val bottom: Double)
