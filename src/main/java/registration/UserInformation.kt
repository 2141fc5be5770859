/*
 * Pairs an account with the unique id string of its user.
 */
package registration

import app.account.AccountMeta

data class UserInformation(val accountMeta: AccountMeta, val uniqueId: String)
