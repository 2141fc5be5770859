/*
 * Bundles a campaign id with an optional secondary id, contexts, payload context, campaign context
 * and session type into one request.
 */
package campaign2

import app.sdk.DeviceType
import org.json.JSONObject
import campaign.CampaignContext
import network.BaseRequest2
import payloads.PayloadContext as ExtraData
import types.InAppType

/**
 * Only campaignId, deviceType and userIdentifiers are required; other fields default to null, so
 * readers must handle absent values.
 */
internal class CampaignRequest(
  baseRequest: BaseRequest2,
  val campaignId: String,
  val secondaryId: String? = null,
  val contexts: Set<String>? = null,
  val extraData: ExtraData? = null,
  val config: CampaignContext? = null,
  val deviceType: DeviceType,
  val sessionInfo: InAppType? = null,
  val userIdentifiers: JSONObject,
) : BaseRequest2(baseRequest)
