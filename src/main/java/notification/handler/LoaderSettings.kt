package notification.handler

import android.content.Context
import app.device.isEnabled
import app.messaging.GcmKeys
import app.sdk.SdkInstance
import environment.Environment2
import model.RegistrationState
import sentinels.CampaignPayload

/**
 * The checks a push passes before it is shown.
 */
internal class LoaderSettings(private val sdkInstance: SdkInstance) {

    fun isSdkStateValid(context: Context): Boolean = sdkInstance.isEnabled()

    /** A campaign id, and a title or text to show. */
    fun isPayloadValid(campaignPayload: CampaignPayload): Boolean =
        campaignPayload.campaignId.isNotBlank() &&
            (!campaignPayload.title.isNullOrBlank() || !campaignPayload.text.isNullOrBlank())

    /** A stored campaign is shown again only as an update or a re-notification. */
    fun isAlreadyShown(context: Context, campaignPayload: CampaignPayload): Boolean =
        !campaignPayload.metaData.isUpdate && !CampaignUtils.isReNotification(campaignPayload.payload) &&
            InstanceRegistry.getStorage(context, sdkInstance).isCampaignStored(campaignPayload.campaignId)

    /** False when the campaign this one replaces was sent after it. */
    fun isLatestNotification(context: Context, campaignPayload: CampaignPayload): Boolean {
        val previousId = campaignPayload.metaData.previousCampaignId ?: return true
        val previous = InstanceRegistry.getStorage(context, sdkInstance).getCampaignPayloadById(previousId) ?: return true
        return sentTime(campaignPayload) >= sentTime(previous)
    }

    private fun sentTime(campaignPayload: CampaignPayload) =
        campaignPayload.payload.getString(GcmKeys.SENT_EPOCH_TIME)?.toLongOrNull() ?: 0L

    /** A test push carries the app id with "_DEBUG"; the default environment takes both. */
    fun isEnvironmentMatching(appId: String?, environment: Environment2): Boolean {
        val isTestPush = appId?.endsWith("_DEBUG") ?: return true
        return when (environment) {
            Environment2.LIVE -> !isTestPush
            Environment2.TEST -> isTestPush
            Environment2.DEFAULT -> true
        }
    }

    fun shouldBuildTemplate(context: Context, campaignPayload: CampaignPayload): Boolean =
        campaignPayload.payload.containsKey(TEMPLATE_KEY)

    fun isTemplateRendered(state: RegistrationState): Boolean = state.isCollapseSuccessful

    fun isTemplateUpdate(campaignPayload: CampaignPayload, state: RegistrationState): Boolean =
        CampaignUtils.isNotificationUpdate(campaignPayload) && isTemplateRendered(state)

    fun isMultipleNotificationDisabled(context: Context, campaignPayload: CampaignPayload): Boolean =
        campaignPayload.payload.getString(GcmKeys.SHOW_MULTIPLE_NOTIFICATION) == "false"

    companion object {
        /** The rich-push template of a payload (JSON). */
        const val TEMPLATE_KEY = "moeFeatures"
    }
}
