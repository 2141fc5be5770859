package batch

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Identifiers and device default to null, so input may omit them.
 */
@Serializable
@SerialName("com.moengage.core.internal.model.data.BatchPayload")
data class BatchPayload(
    val viewsCount: Int,
    val viewsInfo: List<ViewInfo>,
    val meta: BatchMetaData,
    val identifiers: Identifiers? =null,
    val device: Device? = null
)
