/*
 * Marks a CipherResult as holding a value (SUCCESS) or null (FAILURE).
 */
package cipher

enum class ResultStatus {
    SUCCESS,
    FAILURE
}
