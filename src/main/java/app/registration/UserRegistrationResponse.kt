/*
 * Result of a registration call: success flag, response code and registration type.
 */
package app.registration

import registration.RegistrationType

data class UserRegistrationResponse(
    val isSuccess: Boolean,
    val responseCode: Int,
    val registrationType: RegistrationType
)
