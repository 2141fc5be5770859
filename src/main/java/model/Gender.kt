/*
 * Three gender values: male, female and other.
 */
package model

enum class Gender {
    MALE,
    FEMALE,
    OTHER
}
