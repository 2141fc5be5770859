package app.account

/**
 * Identifies the account (app id) an SDK result belongs to.
 */
data class AccountMeta(val appId: String)
