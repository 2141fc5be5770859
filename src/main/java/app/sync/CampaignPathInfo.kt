package app.sync

import app.sdk.Event

/**
 * A campaign's path as the evaluator keeps it: the primary nodes, the time of the last primary
 * match ([lastUpdated], -1 when none), the wait period for the secondary events (millis, -1 when
 * none) and the event of the last primary match.
 */
class CampaignPathInfo(
    val module: CampaignModule,
    val campaignId: String,
    var expiryTime: Long,
    val path: MutableList<CampaignPathNode>,
    var lastUpdated: Long,
    val waitPeriod: Long,
) {
    var event: Event? = null

    override fun toString(): String =
        "CampaignPathInfo(module=$module, campaignId=$campaignId, expiryTime=$expiryTime, lastUpdated=$lastUpdated, waitPeriod=$waitPeriod, path=$path)"
}
