/*
 * Outcome of a registration call: it either succeeded or failed.
 */
package registration

enum class RegistrationResult {
    SUCCESS,
    FAILURE
}
