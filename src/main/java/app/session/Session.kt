package app.session

import batch.BatchSource
import kotlinx.serialization.Serializable

/**
 * A visit of the user: its id, start time (ISO), the campaign parameters it came from, and the
 * time of the last interaction in it.
 */
@Serializable
data class Session(
    val sessionId: String,
    val startTime: String,
    val source: Map<String, String>? = null,
    var lastInteractionTime: Long
)

fun Map<String, String>.isValidSource(): Boolean = values.any { it.isNotBlank() }

fun Map<String, String>.toSourceInfo(): BatchSource =
    BatchSource(
        source = this["source"],
        medium = this["medium"],
        campaignName = this["campaign_name"],
        campaignId = this["campaign_id"],
        sourceUrl = this["source_url"],
        content = this["content"],
        term = this["term"]
    )
