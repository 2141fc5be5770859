/*
 * Defines a serializable batch payload whose JSON keys come from the @SerialName values rather
 * than the Kotlin property names, such as viewSeq written as "viewsCount".
 */
package batch

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the identifiers or device keys are missing, decoding fills them with null.
 */
@Serializable
@SerialName("com.moengage.core.internal.model.data.BatchPayload")
data class BatchPayload(
    @SerialName("viewsCount") val viewSeq: Int,
    @SerialName("viewsInfo") val view: List<ViewInfo>,
    @SerialName("meta") val batchMeta: BatchMetaData,
    @SerialName("identifiers") val identifier: Identifiers? =null,
    @SerialName("device") val hwmReport: Device? = null
)
