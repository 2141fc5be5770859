/*
 * Sends experience and offering analytics events for an SDK instance, doing the work inside jobs
 * submitted to the instance's task manager. Each attribute map is first checked for a required set
 * of keys. A map that passes is converted with toPayload and tracked under the instance id. A map
 * that fails is reported to ExceptionLogger instead of being tracked. A clicked-offering event can
 * also queue a follow-up personalization click through the experience path.
 */
package campaigns.utils

import analytics.AnalyticsHelper
import android.content.Context
import app.async.Job
import app.sdk.SdkInstance
import exceptions.ExceptionLogger
import payload.toPayload

private const val TAG = "CAMPAIGNS_CORE_1.2.1_Utils"

/**
 * Every map in attributes becomes its own event under the same eventName; for example, three maps
 * where the second lacks "cid" yield two tracked events and one logged exception, and an empty
 * list only writes the log line.
 */
fun trackExperienceEvents(
    context: Context, sdkInstance: SdkInstance, eventName: String,
    attributes: List<Map<String, Any>>, isMultiEventEnabled: Boolean = false,
) {
    sdkInstance.taskManager.submit(
        Job(
            "TRACK_EXPERIENCE_EVENT",
            false
        ) {
            try {
                sdkInstance.logger.log {
                    "$TAG trackExperienceEvent(): eventName: $eventName, " +
                        "will track ${attributes.size} events"
                }
                // The try wraps the whole loop, so an exception thrown while tracking one entry
                // skips every entry after it.
                attributes.forEach {
                    sdkInstance.logger.log { "$TAG trackExperienceEvent(): attributes: $it" }
                    if (isExperienceContext(it)) {
                        AnalyticsHelper.trackEventForApp(
                            context,
                            eventName,
                            it.toPayload(isMultiEventEnabled),
                            sdkInstance.instanceMeta.instanceId
                        )
                    } else {
                        // report the invalid entry and continue with the remaining ones
                        ExceptionLogger.logException(UnsupportedOperationException("Invalid `experience_context` attributes, one or more keys are missing"))
                    }
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(
                    1,
                    t
                ) { "$TAG trackExperienceEvent(): " }
            }
        }
    )
}

/**
 * personalizationAttributes is read only when eventName is the clicked-offering name and is
 * ignored for every other event.
 */
fun trackOfferingEvent(
    context: Context, sdkInstance: SdkInstance,
    eventName: String, offeringAttributes: Map<String, Any>, isMultiEventEnabled: Boolean = false,
    personalizationAttributes : Map<String, Any>? = null
) {
    try {
        sdkInstance.taskManager.submit(
            Job(
                "TRACK_OFFERING_EVENT",
                false
            ) {
                try {
                    sdkInstance.logger.log {
                        "$TAG trackOfferingEvent(): eventName: $eventName, " +
                                "will track ${offeringAttributes.size}, events attributes: $offeringAttributes"
                    }

                    // verify if attributes contain all keys of offering context
                    if (isOfferingContext(offeringAttributes)) {
                        AnalyticsHelper.trackEventForApp(
                            context,
                            eventName,
                            offeringAttributes.toPayload(isMultiEventEnabled),
                            sdkInstance.instanceMeta.instanceId
                        )
                    } else {
                        ExceptionLogger.logException(UnsupportedOperationException("Invalid `offering_context` attributes, one or more keys are missing"))
                    }
                } catch (t: Throwable) {
                    sdkInstance.logger.log(
                        1,
                        t
                    ) { "$TAG trackOfferingEvent(): " }
                }
            }
        )
        // Runs right after submit returns, outside the job, so the personalization event is queued
        // whether or not the offering attributes later pass validation.
        if (eventName == "MOE_OFFERING_CLICKED") {
            if (!personalizationAttributes.isNullOrEmpty()) {
                // Wraps the single map in a list and reuses the experience path, so it must also
                // contain "experience" and "cid" to be tracked.
                trackExperienceEvents(context, sdkInstance, "MOE_PERSONALIZATION_MESSAGE_CLICKED", listOf(personalizationAttributes), isMultiEventEnabled)
            }
        }
    } catch (t: Throwable) {
        sdkInstance.logger.log(
            1,
            t
        ) { "$TAG trackOfferingEvent(): " }
    }
}

/**
 * Checks key presence only; values may be of any type and extra keys are allowed.
 */
fun isExperienceContext(attributes: Map<String, Any>): Boolean {
    return (attributes.containsKey("experience") &&
            (attributes.containsKey("cid")))
}

/**
 * All five offering and decision-policy keys must be present; a map missing any one of them, such
 * as moe_decision_policy_name, goes to the exception path instead of being tracked.
 */
fun isOfferingContext(attributes: Map<String, Any>): Boolean{
    return (attributes.containsKey("moe_offering_id") &&
            (attributes.containsKey("moe_offering_name")) &&
            (attributes.containsKey("moe_offering_type"))) && (attributes.containsKey("moe_decision_policy_id")) &&
            (attributes.containsKey("moe_decision_policy_name"))
}
