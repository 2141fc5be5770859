/*
 * Wraps a mutable list of notification log entries; the list itself may be null.
 */
package com.brivibex.push.model.request

data class PushLogsRequest(
    val notifications: MutableList<PushLogItem>? = null
)
