package qe

/**
 * A colour: red, green and blue from 0 to 255, alpha from 0 to 1.
 */
data class Color(val red: Int, val green: Int, val blue: Int, val alpha: Float)
