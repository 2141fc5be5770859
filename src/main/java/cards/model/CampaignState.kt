package cards.model

/**
 * How a card has been seen on this device: shows here and in all, clicked, first received and
 * first seen (epoch seconds, -1 when not yet).
 */
class CampaignState(
    var localShowCount: Long,
    val isClicked: Boolean,
    val firstReceived: Long,
    var firstSeen: Long,
    var totalShowCount: Long
)
