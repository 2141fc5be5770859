package app.registration

import app.model.ContainerCampaignPayload
import app.model.ModuleCampaignPayload
import model.Widget
import nudge.InAppPosition

/**
 * What is kept of a shown in-app to find and remove it again: its instance, container view id and
 * campaign.
 */
open class RegistrationType(
    val instanceId: String,
    val viewCategory: String,
    val containerId: Int,
    val campaignId: String,
    val campaignName: String,
    val inAppType: String,
    val widgets: List<Widget>,
    val isTest: Boolean,
    val isRtlSupported: Boolean
)

/**
 * A shown nudge, with its position.
 */
class NudgeRegistrationType(
    instanceId: String,
    viewCategory: String,
    containerId: Int,
    campaignId: String,
    val position: InAppPosition,
    campaignName: String,
    inAppType: String,
    widgets: List<Widget>,
    isTest: Boolean,
    isRtlSupported: Boolean
) : RegistrationType(instanceId, viewCategory, containerId, campaignId, campaignName, inAppType, widgets, isTest, isRtlSupported)

/**
 * A campaign shown in a container of the app.
 */
class RegistrationState(instanceId: String, containerId: Int, val payload: ContainerCampaignPayload, val position: InAppPosition) :
    RegistrationType(instanceId, "", containerId, payload.campaignId, payload.campaignName, payload.templateType, emptyList(), false, false)

/**
 * A campaign shown by another module.
 */
class RegistrationResult(instanceId: String, val inAppModule: ModuleCampaignPayload, containerId: Int) :
    RegistrationType(instanceId, "", containerId, inAppModule.campaignId, inAppModule.campaignName, inAppModule.templateType, emptyList(), false, false)
