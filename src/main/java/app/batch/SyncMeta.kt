package app.batch

import app.sync2.SyncTriggerPoint

/**
 * Callers may omit extras, which then defaults to an empty map.
 */
data class SyncMeta(val syncInterval:Long, val syncType:String,val triggerPoint: SyncTriggerPoint, val extras:Map<String,Any> = mapOf())
