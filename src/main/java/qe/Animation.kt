package qe

/**
 * The animations of a view coming in and going out, as animation resource ids (-1 for none).
 */
data class Animation(val entrance: Int, val exit: Int)
