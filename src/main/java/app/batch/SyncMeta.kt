/*
 * Describes one sync: interval, type string, trigger point and extras, which default to an empty
 * map.
 */
package app.batch

import app.sync2.TriggerPoint

data class SyncMeta(val syncIntervalValue:Long, val syncTypeValue:String,val triggerPointValue: TriggerPoint, val extrasMap:Map<String,Any> = mapOf())
