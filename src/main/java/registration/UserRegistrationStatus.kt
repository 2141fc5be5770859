/*
 * Pairs an account with a flag telling whether its user is registered.
 */
package registration

import app.account.AccountMeta

data class UserRegistrationStatus(
    val accountMeta: AccountMeta,
    val isUserRegistered: Boolean
)
