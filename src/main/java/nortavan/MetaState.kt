package nortavan

/**
 * The test in-app session: the campaign under test, the identities it was sent for, when the
 * session started (-1 when not yet) and the test version.
 */
data class MetaState(
    val campaignId: String?,
    val profileIds: Map<String, String>,
    val sessionStartTime: Long,
    val nortaVanVersion: String
)
