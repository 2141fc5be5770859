/*
 * Turns Segment calls into SDK tracking work, each queued as a job on the given instance's task
 * manager. Events go through AnalyticsController with properties built from a JSONObject, and user
 * attributes go through AnalyticsHelper one key at a time. In both paths a String value that
 * TimeUtils.isDate accepts is recorded as an ISO date, while every other value is passed on
 * unchanged. Before user attributes are set, a value under the USER_ATTRIBUTE_SEGMENT_ID key is
 * stored as the Segment partner id.
 */
package segment.integration

import analytics.AnalyticsHelper
import android.content.Context
import app.async.Job
import app.device.TimeUtils
import app.sdk.SdkInstance
import core.device.AnalyticsController
import integration.IntegrationType
import properties.PropertiesBuilder
import org.json.JSONObject

internal class SegmentTrackingHandler {

    private val tag = "Core_SegmentTrackingHandler"

    fun trackEvent(context: Context, eventName: String, attributes: JSONObject, sdkInstance: SdkInstance) {
        sdkInstance.taskManager.submit(
            Job(
                "TRACK_EVENT_SEGMENT",
                false
            ) {
                try {
                    sdkInstance.logger.log {
                        "$tag trackEvent() : Event name: $eventName Attributes: $attributes"
                    }
                    // A blank name such as "  " drops the event after the log line, and no error
                    // is reported.
                    if (eventName.isNotBlank()) {
                        val properties = attributes.toSegmentPayload()
                        AnalyticsController.forInstance(sdkInstance)
                            .trackEvent(context, eventName, properties)
                    }
                } catch (t: Throwable) {
                    sdkInstance.logger.log(1, t) { "$tag trackEvent() : " }
                }
            }
        )
    }

    /**
     * Walks each top-level key once and does not recurse into nested JSONObject or JSONArray
     * values; for example, {"plan":"gold","count":3} gives two plain attributes.
     */
    private fun JSONObject.toSegmentPayload(): PropertiesBuilder {
        val propertiesBuilder = PropertiesBuilder()
        this.keys().forEach { key ->
            when (val value = this[key]) {
                is String -> {
                    if (TimeUtils.isDate(value)) {
                        propertiesBuilder.addDateIso(key, value)
                    } else {
                        propertiesBuilder.addAttribute(key, value)
                    }
                }
                else -> propertiesBuilder.addAttribute(key, value)
            }
        }
        return propertiesBuilder
    }

    fun trackUserAttribute(
        context: Context,
        sdkInstance: SdkInstance,
        attributes: Map<String, Any>
    ) {
        try {
            // Only the submit call is inside this try; the job body runs later, outside it.
            sdkInstance.taskManager.submit(
                Job(
                    "TRACK_USER_ATTRIBUTE_SEGMENT",
                    false
                ) {
                    // Runs before the loop, so the partner id is stored before any attribute is
                    // set; the USER_ATTRIBUTE_SEGMENT_ID entry itself is still set as an ordinary
                    // user attribute by the loop below.
                    trackSegmentId(context, sdkInstance, attributes)
                    for ((key, value: Any) in attributes) {
                        when (value) {
                            is String -> {
                                if (TimeUtils.isDate(value)) {
                                    AnalyticsHelper.setUserAttributeISODate(
                                        context,
                                        key,
                                        value.toString(),
                                        sdkInstance.instanceMeta.instanceId
                                    )
                                } else {
                                    AnalyticsHelper.setUserAttribute(
                                        context,
                                        key,
                                        value,
                                        sdkInstance.instanceMeta.instanceId
                                    )
                                }
                            }
                            else -> AnalyticsHelper.setUserAttribute(
                                context,
                                key,
                                value,
                                sdkInstance.instanceMeta.instanceId
                            )
                        }
                    }
                }
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag trackUserAttribute() : " }
        }
    }

    private fun trackSegmentId(
        context: Context,
        sdkInstance: SdkInstance,
        attributes: Map<String, Any>
    ) {
        try {
            if (attributes.containsKey("USER_ATTRIBUTE_SEGMENT_ID")) {
                // A non-String value makes this cast throw; the catch below logs it, and the
                // attribute loop in the job still runs.
                val segmentId = attributes["USER_ATTRIBUTE_SEGMENT_ID"] as String
                // An empty or whitespace-only id leaves any stored partner id untouched.
                if (segmentId.isNotBlank()) {
                    AnalyticsController.getStorageController(context, sdkInstance)
                        .setPartner(IntegrationType.SEGMENT, segmentId)
                }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag trackSegmentId() : " }
        }
    }
}
