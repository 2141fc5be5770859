/*
 * A rating drawn as stars or as numbers.
 */
package ve

enum class RatingType {
    STAR,
    NUMBER,
}
