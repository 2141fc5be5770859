package campaign2

import inapp.model.CampaignData

/**
 * Both intervals are in seconds; a sync interval of -1 means the server gave none.
 */
internal class CampaignList(
  val campaigns: List<CampaignData>,
  val syncInterval: Long,
  val delayBetweenTwoCampaigns: Long
)
