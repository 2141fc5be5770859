package com.moengage.pushbase.internal

import android.content.Context
import android.os.Bundle
import app.sdk.SdkInstance
import core.device.SdkInstanceRegistry
import notification.handler.InstanceRegistry
import sentinels.CampaignPayload

/**
 * The push module's helper: stored campaigns, the instance a payload belongs to, and showing a
 * payload again.
 */
class a_2 private constructor() {

    /** The stored payload of [campaignId]. */
    fun G(context: Context, sdkInstance: SdkInstance, campaignId: String): Bundle? =
        InstanceRegistry.getStorage(context, sdkInstance).getCampaignPayloadById(campaignId)?.payload

    /** The stored campaigns that carry a rich-push template. */
    fun H(context: Context, sdkInstance: SdkInstance): List<CampaignPayload> =
        InstanceRegistry.getStorage(context, sdkInstance).getCampaignPayloads().filter { it.campaign.isRichPush }

    /** The instance named by the payload's moe_app_id (a test push's ends in _DEBUG), else the default one. */
    fun J(payload: Bundle): SdkInstance? =
        SdkInstanceRegistry.getInstanceOrDefault(payload.getString("moe_app_id")?.removeSuffix("_DEBUG"))

    /** Shows [payload] through its instance's notification handler. */
    fun O(context: Context, payload: Bundle) {
        val sdkInstance = J(payload) ?: return
        InstanceRegistry.getNotificationHandler(sdkInstance).handleNotification(context, payload)
    }

    companion object b {
        private val instance = a_2()

        fun a(): a_2 = instance
    }
}
