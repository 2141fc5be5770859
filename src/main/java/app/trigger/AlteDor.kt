/*
 * Decides whether a trigger campaign has finished its path and whether a received event meets a
 * campaign's name and attribute condition. evaluateCampaign runs three checks in a fixed order:
 * overall expiry, then the secondary-path window from hasCampaignSecondaryPathExpired, then path
 * completion handed to CampaignPathEvaluator. It returns the first outcome that applies.
 * evaluateEnrichedEvent stands apart from that flow and turns any thrown error into false. The
 * only shared state is the SdkInstance, whose logger receives messages built by the private
 * helpers at the bottom.
 */
package app.trigger

import app.device.TimeUtils.getCurrentTimeMillis as currentMillis
import app.device.isNullOrEmpty
import app.sdk.SdkInstance
import app.sync.CampaignPathInfo
import app.trigger.TriggerUtils.evaluateCondition
import app.sync.CampaignPayload
import app.sync.EvaluationTriggerPoint
import app.sync.EvaluationResult as RegistrationResult
import org.json.JSONObject

/**
 * Holds no state beyond sdkInstance, so a fresh instance can serve any evaluation.
 */
internal class AlteDor(private val sdkInstance: SdkInstance) {

    /**
     * Prefix of every log message built by the helpers below.
     */
    private val tag = "AlteDor_2.1.1_Evaluator"

    /**
     * This function is used to evaluate campaign against the campaign path
     */
    fun evaluateCampaign(triggerPoint: EvaluationTriggerPoint, campaignPathInfo: CampaignPathInfo): RegistrationResult {
        sdkInstance.logger.log { describeCampaignEvaluation(triggerPoint, campaignPathInfo) }

        /**
         * Check for campaign expiry against current time
         */
        if (campaignPathInfo.expiryTime <= currentMillis()) {
            // The comparison is inclusive, so an expiryTime equal to the current millisecond
            // already counts as expired. This result takes precedence over every later check.
            sdkInstance.logger.log { campaignExpiredMessage() }
            return RegistrationResult.CAMPAIGN_EXPIRED
        }

        /**
         * Checks for the secondary path expiry
         */
        if (hasCampaignSecondaryPathExpired(campaignPathInfo)) {
            // Reached only for unexpired campaigns; a stale secondary path returns here without
            // the path itself being examined.
            sdkInstance.logger.log { secondaryPathExpiredMessage() }
            return RegistrationResult.SECONDARY_PATH_EXPIRED
        }

        /**
         * Checks for each path if it is completed
         */
        return if (CampaignPathEvaluator(sdkInstance).isPathCompleted(triggerPoint, campaignPathInfo.path)) {
            // Completion is checked last, by a new CampaignPathEvaluator given the same
            // triggerPoint; a false answer maps to PATH_NOT_COMPLETED.
            sdkInstance.logger.log { campaignSuccessMessage() }
            RegistrationResult.SUCCESS
        } else {
            sdkInstance.logger.log { campaignPathNotCompletedMessage() }
            RegistrationResult.PATH_NOT_COMPLETED
        }
    }

    /**
     * Checks for the event name and its attributes are valid conditionally, returns true if yes else false
     */
    fun evaluateEnrichedEvent(event: CampaignPayload, eventNameToBeMatch: String, eventAttributeToBeMatch: JSONObject?): Boolean {
        // Any Throwable from logging, matching or evaluateCondition is caught, logged at level 1
        // with the error and reported as false, so a failing condition never counts as a match.
        try {
            sdkInstance.logger.log { enrichedEventMessage(event, eventNameToBeMatch, eventAttributeToBeMatch) }

            /**
             * eventCondition validates if the event's name and attribute matches the condition's name and attribute
             */
            val eventCondition =
                event.eventName == eventNameToBeMatch && (isNullOrEmpty(eventAttributeToBeMatch) || evaluateCondition(sdkInstance, eventAttributeToBeMatch, event.attributes))

            // eventCondition requires an exact name match; when isNullOrEmpty holds for the
            // attribute condition only the name matters, otherwise evaluateCondition must accept
            // event.attributes. Because && short-circuits, evaluateCondition runs only after a
            // name match.
            sdkInstance.logger.log { enrichedEventResultMessage(eventCondition) }

            return eventCondition
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { enrichedEventEmptyMessage() }
            return false
        }
    }

    /**
     * A campaign's secondary path at its max is valid for 60s and post that it has to be invalidated
     */
    fun hasCampaignSecondaryPathExpired(campaignPathInfo: CampaignPathInfo): Boolean {
        sdkInstance.logger.log { secondaryPathExpiredPrefix() }
        // If either lastUpdated or waitPeriod is -1L the method never reports expiry. Otherwise
        // the deadline is lastUpdated + waitPeriod + 60000 ms and must be strictly passed:
        // lastUpdated 1000 and waitPeriod 5000 give 66000, so a current time of 66000 yields false
        // and 66001 yields true.
        val secondaryPathExpired = campaignPathInfo.lastUpdated != -1L &&
                campaignPathInfo.waitPeriod != -1L && campaignPathInfo.waitPeriod + campaignPathInfo.lastUpdated + 60000 < currentMillis()

        sdkInstance.logger.log { secondaryPathExpiredResultMessage(secondaryPathExpired) }

        return secondaryPathExpired
    }

    /**
     * Message builders for the logger calls above; each starts with tag and names the calling
     * method.
     */
    private fun describeCampaignEvaluation(triggerPoint: EvaluationTriggerPoint, campaignPathInfo: CampaignPathInfo) =
        "$tag evaluateCampaign() : triggerPoint = $triggerPoint, pathInfo = $campaignPathInfo"

    private fun campaignExpiredMessage() = "$tag evaluateCampaign(): campaign expired"

    private fun secondaryPathExpiredMessage() = "$tag evaluateCampaign(): secondary path expired"

    private fun campaignSuccessMessage() = "$tag evaluateCampaign(): campaign evaluated with success"

    private fun campaignPathNotCompletedMessage() = "$tag evaluateCampaign(): campaign path not completed"

    private fun enrichedEventMessage(
        event: CampaignPayload,
        eventNameToBeMatch: String,
        eventAttributeToBeMatch: JSONObject?
    ) = "$tag evaluateEnrichedEvent() : event = $event, eventNameToBeMatch = $eventNameToBeMatch, eventAttributeToBeMatch = $eventAttributeToBeMatch"

    private fun enrichedEventResultMessage(eventCondition: Boolean) = "$tag evaluateEnrichedEvent() : $eventCondition"

    /**
     * Ends right after the method name; the detail comes from the Throwable logged alongside it in
     * the catch block.
     */
    private fun enrichedEventEmptyMessage() = "$tag evaluateEnrichedEvent() : "

    private fun secondaryPathExpiredPrefix() = "$tag hasCampaignSecondaryPathExpired() :"

    private fun secondaryPathExpiredResultMessage(secondaryPathExpired: Boolean) =
        "$tag hasCampaignSecondaryPathExpired() : $secondaryPathExpired"
}
