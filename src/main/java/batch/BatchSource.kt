/*
 * Serializable record of optional source, medium, campaign, URL, content and term strings plus a
 * string map, each bound by @SerialName to a snake_case JSON key.
 */
package batch

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding accepts objects missing any key, even an empty
 * object.
 */
@Serializable
data class BatchSource(
    @SerialName("source")
    val source: String? = null,
    @SerialName("medium")
    val medium: String? = null,
    @SerialName("campaign_name")
    val campaignName: String? = null,
    @SerialName("campaign_id")
    val campaignId: String? = null,
    @SerialName("source_url")
    val sourceUrl: String? = null,
    @SerialName("content")
    val content: String? = null,
    @SerialName("term")
    val term: String? = null,
    @SerialName("extras")
    val extras: Map<String, String>? = null
)
