/*
 * Holds the metadata for one batch as a serializable value. Each property is read from and written
 * to the key named in its SerialName.
 */
package batch

import app.sdk.IntegrationMeta
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import network.data.DeviceTrackingPreference

/**
 * When decoding, the first three properties must be present. The others may be missing and then
 * take an empty list or null.
 */
@Serializable
@SerialName("com.moengage.core.internal.model.data.BatchMetaData")
data class BatchMetaData(
    @SerialName("bid") val batchTime: String,
    @SerialName("request_time") val timeZone: String,
    @SerialName("b_num") val batchInitVersion: Long,
    @SerialName("source") val sessionInitiationType: List<BatchSource> = emptyList(),
    @SerialName("session") val session: BatchSession? = null,
    @SerialName("dev_pref") val deviceTracking: DeviceTrackingPreference? = null,
    @SerialName("integratedModules") val appSdkMigration: Map<String, String>? = null,
    @SerialName("integrations") val moduleMeta: List<IntegrationMeta>? = null,
    @SerialName("featuresUsage") val sdkMeta: Map<String, String>? = null
)
