/*
 * Serializable meta sent with a batch, with field names fixed by SerialName; source defaults to
 * empty and every other optional field to null.
 */
package batch

import app.sdk.IntegrationMeta
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import network.data.DeviceTrackingPreference

/**
 * The meta of a batch as sent with it: the stored batch meta and its device section (custom device
 * attributes) as stored.
 */
@Serializable
data class ReportSyncMeta(
    @SerialName("bid") val bid: String,
    @SerialName("request_time") val requestTime: String,
    @SerialName("b_num") val batchNumber: Long,
    @SerialName("source") val source: List<BatchSource> = emptyList(),
    @SerialName("session") val session: BatchSession? = null,
    @SerialName("dev_pref") val devicePreferences: DeviceTrackingPreference? = null,
    @SerialName("integratedModules") val integratedModules: Map<String, String>? = null,
    @SerialName("integrations") val integrations: List<IntegrationMeta>? = null,
    @SerialName("featuresUsage") val featuresUsage: Map<String, String>? = null,
    @SerialName("device") val device: JsonObject? = null
) {
    /**
     * Fills the fields in declared order from the stored batch meta, with device taken as given.
     * The mapping is positional, so reordering this argument list or the primary constructor's
     * parameters changes which value lands in which field.
     */
    constructor(meta: BatchMetaData, device: JsonObject?) : this(
        meta.batchTime, meta.timeZone, meta.batchInitVersion, meta.sessionInitiationType, meta.session,
        meta.deviceTracking, meta.appSdkMigration, meta.moduleMeta, meta.sdkMeta, device
    )
}
