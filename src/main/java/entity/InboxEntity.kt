package entity

/**
 * A stored inbox message: its campaign, click state (1 or 0), tag, received and expiry time and the
 * push payload.
 */
data class InboxEntity(
    val id: Long,
    val campaignId: String,
    val isClicked: Int,
    val msgTag: String,
    val receivedTime: Long,
    val expiry: Long,
    val payload: String
)
