/*
 * Describes one request that covers several campaigns for a single screen, along with the device
 * type and user identifiers.
 */
package campaign2

import app.sdk.DeviceType
import org.json.JSONObject
import network.BaseRequest2
import campaigns.Campaign

/**
 * Campaigns and contexts default to empty collections rather than null, so callers can iterate
 * without null checks.
 */
internal class MultiCampaignRequest(
  baseRequest: BaseRequest2,
  val campaigns: List<Campaign> = listOf(),
  val screenName: String,
  val contexts: Set<String> = emptySet(),
  val deviceType: DeviceType,
  val userIdentifiers: JSONObject
) : BaseRequest2(baseRequest)
