/*
 * Decides which in-app campaigns may be shown on the current screen right now. Both list methods
 * first drop campaigns already scheduled for delayed display and register the rest for evaluation
 * with the campaign handler helper. They then resolve the current screen name and run
 * checkEligibility on each campaign: successes are collected, and every other outcome is recorded
 * as an evaluation failure. getAllEligibleCampaigns keeps every success, while getEligibleCampaign
 * stops at the first one and records the campaigns after it as skipped. checkEligibility applies
 * its checks in a fixed order and returns the first failing TriggerReason, so when several checks
 * would fail, the earlier one decides the reported reason.
 */
package app.inapp4

import android.content.Context
import campaigns.Campaign
import app.device.DeviceUtils
import app.device.TimeUtils
import app.model.GlobalState
import app.sdk.SdkInstance
import nortavan.MetaState
import types.CampaignSubType
import types.TriggerReason
import app.inapp4.InAppUtils.getOrientation
import app.inapp4.InAppUtils.isSupportedOrientation
import app.inapp4.InAppUtils.onActivityNameUnavailable
import com.moengage.inapp.internal.d_2
import java.util.Collections

internal class CampaignEvaluator(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_9.4.0_Evaluator"

    /**
     * Uses Set.contains on the name exactly as given, so an empty blocked set allows every screen.
     */
    fun isActivityAllowed(activityName: String, blockedActivityList: Set<String>): Boolean {
        if (blockedActivityList.contains(activityName)) {
            sdkInstance.logger.log(3) { "$tag canShowInAppOnActivity() : InApp blocked on screen: $activityName" }
            return false
        }
        return true
    }

    /**
     * A null target matches everything. A target with null meta and accountMetaId -1 is also a
     * wildcard. Otherwise both fields must match: for example, meta "Home" with id 2 matches only
     * currentActivity "Home" together with accountMetaId 2.
     */
    fun isTargetMatching(
        target: Target?,
        currentActivity: String?,
        accountMetaId: Int
    ): Boolean {
        if (target == null) {
            return true
        }
        if (target.meta == null && target.accountMetaId == -1) {
            return true
        }
        return target.meta == currentActivity && target.accountMetaId == accountMetaId
    }

    /**
     * Excludes the campaigns which are already scheduled for delayed display.
     */
    fun excludeScheduledCampaigns(campaignList: List<Campaign>): List<Campaign> {
        // Filters by campaignId against the keys of the handler's scheduledCampaigns and keeps the
        // order of the remaining campaigns, so a campaign that is already waiting for delayed
        // display is left out of this evaluation.
        return campaignList.filter {
            !InAppSdkRegistry.getHandler(sdkInstance)
                .scheduledCampaigns.containsKey(it.meta.campaignId)
        }
    }

    /**
     * Returns campaigns which are currently eligible for display
     *
     * @return [List] of the campaigns eligible for display.
     */
    fun getAllEligibleCampaigns(
        campaignList: List<Campaign>,
        globalState: GlobalState,
        currentTriggerEvent: Set<String>?,
        context: Context
    ): List<Campaign> {
        sdkInstance.logger.log { "$tag getAllEligibleCampaignsFromList(): Exclude already scheduled delay in-app campaigns with campaignIds=${InAppSdkRegistry.getHandler(sdkInstance).scheduledCampaigns.keys}" }
        // Scheduled campaigns are removed before tracking, so they are neither registered for
        // evaluation nor given a failure reason in this pass.
        val campaigns = excludeScheduledCampaigns(campaignList)

        val campaignRepository = InAppSdkRegistry.getCampaignHandlerHelper(sdkInstance)
        // Every remaining campaign is registered for evaluation before any failure is recorded
        // against it below.
        campaignRepository.trackCampaignsForEvaluation(campaigns)

        // When this call yields null, nothing is evaluated: the campaigns go to
        // onActivityNameUnavailable and an empty list is returned. Otherwise the value is the
        // screen name used in every check.
        val currentActivity = d_2.a.N() ?: run {
            sdkInstance.logger.log(1) {
                "$tag getAllEligibleCampaignsFromList() : Activity name is null cannot process campaigns"
            }
            onActivityNameUnavailable(campaigns, sdkInstance)
            return emptyList()
        }

        val eligibleCampaigns = ArrayList<Campaign>()
        for (i in 0 until campaigns.size) {
            val campaign = campaigns[i]
            // Orientation and notification permission are read again for each campaign rather than
            // once before the loop.
            when (val eligibility = checkEligibility(
                campaign,
                currentTriggerEvent,
                currentActivity,
                globalState,
                getOrientation(context),
                DeviceUtils.hasNotificationPermission(context),
                context
            )) {
                TriggerReason.SUCCESS -> {
                    sdkInstance.logger.log { "$tag getAllEligibleCampaignsFromList() : Suitable campaign found: ${campaign.meta.campaignId}" }
                    eligibleCampaigns.add(campaign)
                }
                // Push opt-in campaigns on an app that already has notification permission end up
                // here; the outcome is logged and then tracked with the same reason.
                TriggerReason.CAMPAIGN_PURPOSE_SERVED -> {
                    sdkInstance.logger.log(3) {
                        "$tag getAllEligibleCampaignsFromList() : Cannot show campaign: ${campaign.meta.campaignId} reason: ${eligibility.name}"
                    }
                    campaignRepository.trackEvaluationFailure(campaign, TriggerReason.CAMPAIGN_PURPOSE_SERVED)
                }
                else -> {
                    // Every other failure reason is tracked without logging here; checkEligibility
                    // has already logged most of them.
                    campaignRepository.trackEvaluationFailure(campaign, eligibility)
                }
            }
        }

        sdkInstance.logger.log { "$tag getAllEligibleCampaignsFromList() : Eligible campaign: $eligibleCampaigns" }
        return eligibleCampaigns
    }

    /**
     * Returns the first campaign in the list which is eligible for display.
     */
    fun getEligibleCampaign(
        campaignList: List<Campaign>,
        globalState: GlobalState,
        currentTriggerEvent: Set<String>?,
        context: Context
    ): Campaign? {
        sdkInstance.logger.log { "$tag getEligibleCampaignFromList(): Exclude already scheduled delay in-app campaigns with campaignIds=${InAppSdkRegistry.getHandler(sdkInstance).scheduledCampaigns.keys}" }
        val campaigns = excludeScheduledCampaigns(campaignList)

        val campaignRepository = InAppSdkRegistry.getCampaignHandlerHelper(sdkInstance)
        campaignRepository.trackCampaignsForEvaluation(campaigns)

        var eligibleCampaign: Campaign? = null

        // As in getAllEligibleCampaigns, a null result stops evaluation after handing the
        // campaigns to onActivityNameUnavailable, but here null is returned.
        val currentActivity = d_2.a.N() ?: run {
            sdkInstance.logger.log(1) {
                "$tag getEligibleCampaignFromList() : Activity name is null cannot process campaigns"
            }
            onActivityNameUnavailable(campaigns, sdkInstance)
            return null
        }

        // A while loop keeps i at the winning campaign's index after break, and the skip tracking
        // below starts from i + 1.
        var i = 0
        while (i < campaigns.size) {
            val campaign = campaigns[i]
            when (val eligibility = checkEligibility(
                campaign,
                currentTriggerEvent,
                currentActivity,
                globalState,
                getOrientation(context),
                DeviceUtils.hasNotificationPermission(context),
                context
            )) {
                TriggerReason.SUCCESS -> {
                    sdkInstance.logger.log { "$tag getEligibleCampaignFromList() : Suitable campaign found: ${campaign.meta.campaignId}" }
                    eligibleCampaign = campaign
                    // Later campaigns are never evaluated, so list order acts as priority: the
                    // earliest eligible campaign wins.
                    break
                }
                TriggerReason.CAMPAIGN_PURPOSE_SERVED -> {
                    sdkInstance.logger.log(3) {
                        "$tag getEligibleCampaignFromList() : Cannot show campaign: ${campaign.meta.campaignId} reason: ${eligibility.name}"
                    }
                    campaignRepository.trackEvaluationFailure(campaign, TriggerReason.CAMPAIGN_PURPOSE_SERVED)
                }
                else -> {
                    campaignRepository.trackEvaluationFailure(campaign, eligibility)
                }
            }
            i++
        }

        // The remaining campaigns are skipped since a higher priority campaign is available.
        eligibleCampaign?.let {
            // One timestamp is taken up front and shared by every skipped campaign.
            val currentTime = TimeUtils.getCurrentTimeString()
            // With five campaigns and the winner at index 1, indices 2 to 4 are tracked as
            // skipped. Each entry carries the fixed reason code, the shared time, the winner's id
            // and the winner's formatted id, which falls back to its plain id when campaignContext
            // is null. Indices before the winner already had their failures tracked in the loop,
            // and when no campaign succeeds nothing is tracked as skipped.
            for (j in i + 1 until campaigns.size) {
                val remainingCampaign = campaigns[j]
                campaignRepository.trackSkippedCampaign(
                    remainingCampaign,
                    "PRT_HIGH_PRT_CMP_AVL",
                    currentTime,
                    arrayListOf(it.meta.campaignId),
                    arrayListOf(it.meta.campaignContext?.formattedCampaignId ?: it.meta.campaignId)
                )
            }
        }

        sdkInstance.logger.log { "$tag getEligibleCampaignFromList() : Eligible campaign: $eligibleCampaign" }
        return eligibleCampaign
    }

    /**
     *  This function checks and returns the eligibility of a given campaign.
     */
    fun checkEligibility(
        inAppCampaign: Campaign,
        message: Set<String>?,
        currentActivityName: String,
        globalState: GlobalState,
        orientation: Int,
        isPushOptInShown: Boolean,
        context: Context
    ): TriggerReason {
        // Callers pass their trigger event set as message and the notification permission state as
        // isPushOptInShown.
        val meta = inAppCampaign.meta
        val state = inAppCampaign.state
        sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : Evaluating: ${meta.campaignId}\n Campaign meta: $meta \n State: $state" }

        // Only non-intrusive campaigns that have a position go through the two checks on d_2.a
        // below. Each check returns its own reason when its call yields true.
        if (inAppCampaign.isNonIntrusiveCampaign() && meta.position != null) {

            /**
             * nudge template custom rule check.
             * Note: Impacts other campaigns if ignored
            1. 1 per screen limit
            2. unique position on screen
             */
            val moduleManager = d_2.a
            if (moduleManager.R(currentActivityName)) {
                sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: Max nudges display limit has reached." }
                return TriggerReason.MAX_NUDGES_DISPLAY_ON_SCREEN_LIMIT_REACHED
            }
            sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : Max nudges display on screen check passed" }

            if (moduleManager.W(meta.position, currentActivityName)) {
                sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: Another nudge is already shown in position: ${meta.position}." }
                return TriggerReason.NUDGE_POSITION_UNAVAILABLE
            }
            sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : Position availability check passed for position: ${meta.position}" }
        }

        // Check for push opt-in is already served before showing.
        if (meta.campaignSubType == CampaignSubType.PUSH_OPT_IN && isPushOptInShown) {
            // Push opt-in campaigns fail with CAMPAIGN_PURPOSE_SERVED when permission is already
            // granted, before orientation or any later check is applied.
            sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: The App already has Notification permission." }
            return TriggerReason.CAMPAIGN_PURPOSE_SERVED
        }

        // check for supported orientation of campaign
        if (!isSupportedOrientation(orientation, meta.supportedOrientations)) {
            sdkInstance.logger.log(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} current screen orientation: $orientation supported orientations : ${meta.supportedOrientations} reason: in-app is not supported on current orientation."
            }
            return TriggerReason.ORIENTATION_NOT_SUPPORTED
        }

        // InApp Block on screen check
        if (!isActivityAllowed(currentActivityName, sdkInstance.config.inApp.blockedActivities)) {
            sdkInstance.logger.log(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: in-app blocked on screen."
            }
            return TriggerReason.BLOCKED_ON_SCREEN
        }
        sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : InApp Blocked on screen check passed." }

        // global delay check
        val minimumDelayTime = globalState.lastShowTime + globalState.globalDelay
        // Example: lastShowTime 1000, globalDelay 900 and currentDeviceTime 1500 give 1900 > 1500,
        // so the campaign returns GLOBAL_DELAY unless its frequency capping sets
        // ignoreGlobalDelay. From currentDeviceTime 1900 onward it passes.
        val shouldCheckForGlobalDelay =
            minimumDelayTime > globalState.currentDeviceTime
        if (shouldCheckForGlobalDelay && !meta.deliveryControl.frequencyCapping.ignoreGlobalDelay) {
            sdkInstance.logger.log(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: global delay failure"
            }
            return TriggerReason.GLOBAL_DELAY
        }
        sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : Global minimum delay check passed." }

        // Check for campaign expiry
        if (meta.expiryTime < globalState.currentDeviceTime) {
            // Only an expiryTime strictly earlier than currentDeviceTime fails; an expiry equal to
            // the current time still passes.
            sdkInstance.logger.log(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: campaign expired"
            }
            return TriggerReason.EXPIRY
        }
        sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : Campaign expiry check passed." }

        // Show only in screen check
        val inAppScreens = meta.displayControl.rules.screenNames
        // A null or empty screenNames list allows every screen; otherwise the current screen name
        // must appear in the list.
        if (!inAppScreens.isNullOrEmpty() && !meta.displayControl.rules.screenNames
                .contains(currentActivityName)
        ) {
            sdkInstance.logger.log(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: cannot show in-app on $currentActivityName"
            }
            return TriggerReason.INVALID_SCREEN
        }
        sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay() : Show only in screen check has passed" }

        // Context check
        val shouldEvaluatePipelineCheck = meta.displayControl.rules.contexts
            ?.isEmpty() == false
        // Runs only when contexts is non-null and non-empty, so a null contexts list skips the
        // check entirely.
        if (shouldEvaluatePipelineCheck) {
            // A campaign that names contexts always fails when no trigger contexts are given, and
            // this return is not logged.
            if (message == null) {
                // no context is available, the campaign cannot be shown as of now.
                return TriggerReason.INVALID_CONTEXT
            }

            // Fails only when the two collections share no element. For example, message {a, b}
            // and contexts [b, c] share b and pass, while message {a} against the same contexts
            // fails.
            val isPipelineCheckFailed = Collections.disjoint(
                message,
                meta.displayControl.rules.contexts
            )
            if (isPipelineCheckFailed) {
                sdkInstance.logger.log(3) {
                    "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: invalid current context"
                }
                return TriggerReason.INVALID_CONTEXT
            }
        }
        sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay(): Context check has passed." }

        // Max Count check
        val canShowMoreTimes =
            meta.deliveryControl.frequencyCapping.maxCount <= 0 || state.showCount < meta.deliveryControl.frequencyCapping.maxCount
        // A maxCount of zero or less means no cap. For example, maxCount 3 allows showCount values
        // 0 to 2 and fails at 3.
        if (!canShowMoreTimes) {
            sdkInstance.logger.log(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId}reason: already shown max times"
            }
            return TriggerReason.MAX_COUNT
        }

        sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay(): Max count check passed." }

        // Minimum delay between same campaign
        val minimumDelayPassed = state.lastShowTime + meta.deliveryControl.frequencyCapping
            .minimumDelay > globalState.currentDeviceTime
        // The flag is true while the campaign is still inside its own delay. For example,
        // lastShowTime 1000 plus minimumDelay 300 against time 1200 gives 1300 > 1200, which
        // returns CAMPAIGN_DELAY.
        if (minimumDelayPassed) {
            sdkInstance.logger.log(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: minimum delay between same campaign"
            }
            return TriggerReason.CAMPAIGN_DELAY
        }

        // WebView availability is checked last, only for HTML campaigns that have passed every
        // other check.
        if (inAppCampaign.isHtmlCampaign() && !DeviceUtils.isWebViewAvailable(context)) {
            sdkInstance.logger.log(3) {
                "$tag isCampaignEligibleForDisplay() : Web-view cannot be used, either does not exist or is disabled. Cannot render HTML Campaign"
            }
            return TriggerReason.WEB_VIEW_NOT_AVAILABLE
        }

        sdkInstance.logger.log { "$tag isCampaignEligibleForDisplay(): Minimum delay between same campaign check passed." }
        return TriggerReason.SUCCESS
    }

    fun isMinimumDelayPassed(
        existingCampaignDelay: Long,
        globalDelay: Long,
        currentTime: Long,
        isGlobalMinimumDelayEnabled: Boolean,
        appliedSelfHandledState: MetaState?,
        selfHandledState: MetaState?
    ): Boolean {
        // Returns true when the global delay setting is off, when existingCampaignDelay plus
        // globalDelay is strictly before currentTime, or when the two MetaState values are
        // unequal. For example, 100 + 50 against 200 passes, while 150 + 50 against 200 fails
        // unless the states differ.
        return (!isGlobalMinimumDelayEnabled || existingCampaignDelay + globalDelay < currentTime || appliedSelfHandledState != selfHandledState)
    }
}
