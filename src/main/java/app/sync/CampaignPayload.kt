package app.sync

import org.json.JSONObject

/**
 * An event as the evaluator matches it: its name and its attributes with the device attributes
 * merged in.
 */
data class CampaignPayload(val eventName: String, val attributes: JSONObject)
