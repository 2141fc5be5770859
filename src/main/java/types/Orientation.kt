/*
 * Screen orientation, one of two values.
 */
package types

enum class Orientation {
    PORTRAIT,
    LANDSCAPE,
}
