/*
 * Records one notification's delivery and click state; every field is mutable, nullable and starts
 * null.
 */
package com.brivibex.push.model.request

data class PushLogItem(
    var notificationID: String? = null,
    var isDelivered: Boolean? = null,
    var deliveredAt: Long? = null,
    var isClicked: Boolean? = null,
    var clickedAt: Long? = null
)
