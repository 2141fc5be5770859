package qe

/**
 * A view's border: its colour, corner radius and width, in density-independent pixels.
 */
data class Border(val color: Color?, val radius: Double, val width: Double)
