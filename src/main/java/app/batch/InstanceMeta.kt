/*
 * Groups per-instance settings: tracking preferences, a mutable API key and name, an optional
 * session, integrations and a sync interval.
 */
package app.batch

import app.session.Session
import app.sdk.IntegrationMeta
import network.data.DeviceTrackingPreference as SdkInstance2

internal class InstanceMeta(
    val batch: SdkInstance2?,
    var apiKey: String?,
    var name: String?,
    val config: Session?,
    val integrations: List<IntegrationMeta>,
    val syncInterval:Long
) {
    /**
     * Secondary constructor for callers without a session; it passes null for config and keeps the
     * other arguments in the same order.
     */
    constructor(batch: SdkInstance2?,apiKey: String?,name: String?,integrations: List<IntegrationMeta>,syncInterval:Long):this(batch,apiKey,name,null,integrations, syncInterval)
}
