package payloads

import org.json.JSONObject

/**
 * The event that triggered a campaign, sent with the request for its payload.
 */
data class PayloadContext(val eventName: String, val attributes: JSONObject, val time: String)
