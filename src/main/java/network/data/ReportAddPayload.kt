/*
 * Bundles view records, sync metadata, optional identifiers and query parameters into one
 * serializable report payload.
 */
package network.data

import batch.Identifiers
import batch.ReportSyncMeta
import batch.ViewInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Properties without SerialName use their Kotlin names as JSON keys; viewsCount is passed in
 * separately rather than computed from viewsInfo.
 */
@Serializable
@SerialName("com.moengage.core.internal.model.network.data.ReportAddPayload")
internal data class ReportAddPayload(
    val viewsCount: Int,
    val viewsInfo: List<ViewInfo>,
    val meta: ReportSyncMeta,
    val identifiers: Identifiers? = null,
    @SerialName("query_params")
    val queryParams: JsonObject
)
