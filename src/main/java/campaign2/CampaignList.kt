package campaign2

import model.CampaignData

/**
 * Nothing here checks that expiresAt comes after fetchedAt; both are plain Longs.
 */
internal class CampaignList(
  val campaigns: List<CampaignData>,
  val fetchedAt: Long,
  val expiresAt: Long
)
