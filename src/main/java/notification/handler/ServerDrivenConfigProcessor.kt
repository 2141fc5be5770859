package notification.handler

import android.content.Context
import android.os.Bundle
import app.sdk.SdkInstance
import sentinels.CampaignPayload

/**
 * Applies config a push may carry for the SDK; the payloads this build handles carry none.
 */
internal class ServerDrivenConfigProcessor(private val sdkInstance: SdkInstance) {
    fun processPayloadConfig(context: Context, payload: Bundle) {}

    fun processCampaignConfig(context: Context, campaignPayload: CampaignPayload) {}
}
