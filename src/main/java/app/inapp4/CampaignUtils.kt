package app.inapp4

import campaigns.Campaign
import app.model.CampaignPayload
import app.model.ContainerCampaignPayload
import app.model.ModuleCampaignPayload
import app.model.NativeCampaignPayload
import app.registration.NudgeRegistrationType
import app.registration.RegistrationResult
import app.registration.RegistrationState
import app.registration.RegistrationType
import app.sdk.SdkInstance
import types.InAppType
import app.inapp4.InAppUtils.getContainerId as resolveContainerId

/**
 * [Utility function for Campaigns.]
 *
 * Methods to convert/fetch from Campaign
 */

/**
 * Checks whether an [Campaign] is an [InAppType.HTML] Campaign or not.
 *
 * @return `true` if the [Campaign] is [InAppType.HTML] Campaign, `false` otherwise.
 */
internal fun Campaign.isHtmlCampaign() = meta.inAppType == InAppType.HTML

/**
 * Checks if the template type of the provided [CampaignPayload] is `NON_INTRUSIVE`
 *
 * @return `true` if the template type is `NON_INTRUSIVE`, `false` otherwise.
 */
internal fun CampaignPayload.isNonIntrusiveMeta(): Boolean = templateType == "NON_INTRUSIVE"

/**
 * Checks whether the template type of an [Campaign] is `NON_INTRUSIVE` or not.
 *
 * @return `true` if the template type of the [Campaign] is `NON_INTRUSIVE`, `false` otherwise.
 */
internal fun Campaign.isNonIntrusiveCampaign(): Boolean = meta.templateType?.equals("NON_INTRUSIVE") == true

/**
 * Convert the [CampaignPayload] to [RegistrationType]
 *
 * 1. If the provided [CampaignPayload] is of type [NativeCampaignPayload] and
 * is of template type `NON_INTRUSIVE` then function returns [NudgeRegistrationType] with
 * position info.
 * ----- OR -----
 * Else, returns [RegistrationType] without position info.
 *
 * 2. If the provided [CampaignPayload] is of type [ContainerCampaignPayload], then
 * returns [RegistrationState] based on [ContainerCampaignPayload.containerId].
 *
 * 3. If the provided [CampaignPayload] is of type [ModuleCampaignPayload], returns [RegistrationResult].
 *
 * @return [RegistrationType]
 *
 * @throws [ClassCastException] when the provided [CampaignPayload] is of none of these types.
 *
 */
internal fun CampaignPayload.toInAppConfigMeta(sdkInstance: SdkInstance): RegistrationType {
    // Only these three payload types are handled; any other subtype throws ClassCastException.
    // instanceId always comes from sdkInstance, not from the payload. Container payloads use their
    // own containerId, while the other branches derive it through resolveContainerId.
    return when (this) {
        is NativeCampaignPayload -> {
            // Only non-intrusive native payloads carry a position. Other native payloads get a
            // plain RegistrationType without one. The templateType comparison is exact and
            // case-sensitive.
            if (isNonIntrusiveMeta()) {
                NudgeRegistrationType(
                    instanceId = sdkInstance.instanceMeta.instanceId,
                    viewCategory = viewCategory,
                    containerId = resolveContainerId(this),
                    campaignId = campaignId,
                    position = position,
                    campaignName = campaignName,
                    inAppType = templateType,
                    widgets = widgets,
                    isTest = isTest,
                    isRtlSupported = isRtlSupported
                )
            } else RegistrationType(
                instanceId = sdkInstance.instanceMeta.instanceId,
                viewCategory = viewCategory,
                containerId = resolveContainerId(this),
                campaignId = campaignId,
                campaignName = campaignName,
                inAppType = templateType,
                widgets = widgets,
                isTest = isTest,
                isRtlSupported = isRtlSupported
            )
        }
        is ContainerCampaignPayload -> RegistrationState(
            instanceId = sdkInstance.instanceMeta.instanceId,
            containerId = containerId,
            payload = this,
            position = position
        )
        is ModuleCampaignPayload -> RegistrationResult(
            instanceId = sdkInstance.instanceMeta.instanceId,
            inAppModule = this,
            containerId = resolveContainerId(this)
        )
        else -> throw ClassCastException("Can't convert provided CampaignPayload to InAppConfigMeta")
    }
}
