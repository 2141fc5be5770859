/*
 * Bundles an account's registration type, state and result into one value.
 */
package registration

import app.account.AccountMeta

data class RegistrationData(
    val accountMeta: AccountMeta,
    val type: RegistrationType,
    val state: RegistrationState,
    val result: RegistrationResult
)
