package app.sync

import org.json.JSONObject

/**
 * A trigger campaign handed to the evaluator: its id, its trigger JSON and its expiry (millis).
 */
data class CampaignData(val campaignId: String, val trigger: JSONObject, val expiryTime: Long)
