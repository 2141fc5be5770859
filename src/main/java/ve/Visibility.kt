/*
 * One of three visibility states.
 */
package ve

enum class Visibility {
    VISIBLE,
    INVISIBLE,
    GONE,
}
