/*
 * Pairs account metadata with whether a user deletion succeeded.
 */
package userdeletion

import app.account.AccountMeta

data class UserDeletionData(
    val accountMeta: AccountMeta,
    val isSuccess: Boolean
)
