package qe

/**
 * A view's background: a colour, or an image at a url.
 */
data class Background(val color: Color?, val imageUrl: String?)
