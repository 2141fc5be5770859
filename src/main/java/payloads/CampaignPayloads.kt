package payloads

import app.model.CampaignPayload

/**
 * The payloads of several campaigns fetched together.
 */
data class CampaignPayloads(val payloads: List<CampaignPayload>)
