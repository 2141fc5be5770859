package campaigndata

import app.account.AccountMeta
import campaign.CampaignContext
import meta.DisplayRules

/**
 * What the app's listener gets for a self-handled campaign.
 */
data class SelfHandledData(
    val campaignInfo: CampaignInfo,
    val accountMeta: AccountMeta,
    val campaignState: CampaignState
)

data class CampaignInfo(val campaignId: String, val campaignName: String, val campaignContext: CampaignContext?)

/**
 * The campaign's content, its dismiss interval (seconds) and where it may show.
 */
data class CampaignState(val content: String, val dismissInterval: Long, val displayRules: DisplayRules)

/**
 * The self-handled campaigns handed to the app together.
 */
data class CampaignsData(val accountMeta: AccountMeta, val campaigns: List<SelfHandledData>)
