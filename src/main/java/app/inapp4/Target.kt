package app.inapp4

/**
 * The screen ([meta], an activity name) and account a campaign is meant for; null and -1 match any.
 */
internal data class Target(val meta: String?, val accountMetaId: Int)
