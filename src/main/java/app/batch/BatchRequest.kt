/*
 * Carries a batch id, request time string, device tracking preferences and integration list
 * together.
 */
package app.batch

import app.sdk.IntegrationMeta
import network.data.DeviceTrackingPreference as SdkInstance2

class BatchRequest(val batchId:String, val requestTime:String, val devicePreferences:SdkInstance2, val integrations: List<IntegrationMeta>)
