/*
 * Helpers for trigger evaluation. They add device and app fields to a user attribute object,
 * choose between the KMM and Java condition evaluators, read the wait period and executed flag
 * from trigger JSON, and build campaign keys scoped to an SDK instance. The functions do not
 * depend on each other, and the only shared member is the log tag.
 */
package app.trigger

import app.device.ClassPathVerifier
import app.device.DeviceUtils
import app.device.TimeUtils
import app.log.EvaluatorListener
import app.sdk.AppMeta
import app.sdk.SdkInstance
import app.sync.FilterStatus
import condition.JavaConditionEvaluator
import evaluator.KmmConditionEvaluator
import logging.Logger
import app.json.fromJson as toQueryParams
import org.json.JSONObject
import model.PlatformInfo
import kotlinx.serialization.json.JsonObject
import utils.sdkVersionCode

/**
 * Utility class for trigger evaluation module.
 *
 */
internal object TriggerUtils {
    private const val TAG = "AlteDor_2.1.1_Utils"

    /**
     * Add device attributes to user attributes.
     *
     * required device attributes:
     * - SDK version
     * - OS
     * - OS type
     * - APP version
     * - APP version name
     */
    fun addDeviceAttributes(
        attributes: JSONObject,
        appMeta: AppMeta,
        platformInfo: PlatformInfo
    ): JSONObject {
        // The string round trip builds a separate copy, so the caller's attributes are left
        // untouched. put then replaces any existing key with the same name, so an incoming "os"
        // value is overwritten.
        val updatedAttributes = JSONObject(attributes.toString())
        // Both version codes are stored as strings, so a code of 12 becomes "12".
        updatedAttributes.put("sdkVersion", "$sdkVersionCode")
        updatedAttributes.put("os", platformInfo.platformType)
        updatedAttributes.put("moe_os_type", platformInfo.osType)
        updatedAttributes.put("appVersion", "${appMeta.versionCode}")
        updatedAttributes.put("appVersionName", appMeta.versionName)
        return updatedAttributes
    }

    /**
     * Evaluate context and filter conditions using condition-evaluator.
     */
    fun evaluateCondition(
        sdkInstance: SdkInstance,
        filterData: JSONObject?,
        userAttribute: JSONObject
    ): Boolean {
        // There are three outcomes. The KMM evaluator runs only when the feature flag is on and
        // the class is found; a flag that is off, or a missing class, falls back to the Java
        // evaluator with the same inputs.
        return if (sdkInstance.config.featureConfig.conditionConfig.isEnabled) {
            // The presence check uses a fully qualified class name given as a string.
            if (ClassPathVerifier().verifyClassesOnPath(
                    arrayOf("com.moengage.condition.evaluator.ConditionEvaluator")
                )) {
                sdkInstance.logger.verbose {
                    "$TAG evaluateCondition(): loading kmm condition-evaluator"
                }
                // The listener is registered under this instance's id on every KMM evaluation,
                // before the evaluator is created.
                Logger.register(sdkInstance.instanceMeta.instanceId, EvaluatorListener(sdkInstance))
                val conditionEvaluator = KmmConditionEvaluator()
                // A null filterData becomes empty JsonObject here, while the Java evaluator
                // receives null as is.
                conditionEvaluator.evaluate(
                    filterData?.toQueryParams() ?: JsonObject(mapOf()),
                    userAttribute.toQueryParams()
                )
            } else {
                sdkInstance.logger.verbose {
                    "$TAG evaluateCondition(): loading java condition-evaluator"
                }
                JavaConditionEvaluator(filterData, userAttribute).evaluate()
            }
        } else {
            sdkInstance.logger.verbose {
                "$TAG evaluateCondition(): loading java condition-evaluator"
            }
            JavaConditionEvaluator(filterData, userAttribute).evaluate()
        }
    }

    /**
     * Get the wait period for campaign rendering on trigger.
     * @param triggerConditions: trigger filter to be evaluated
     */
    internal fun getTriggerWaitPeriod(
        triggerConditions: JSONObject
    ): Long {
        // A missing "trigger_wait_time" key returns -1 instead of a duration. When the key is
        // present, getJSONObject and getLong throw JSONException if the object or "wait_period" is
        // absent or has the wrong type.
        return if (triggerConditions.has(
                "trigger_wait_time"
            )) {
            val waitPeriodJson =
                triggerConditions.getJSONObject("trigger_wait_time")
            // wait period must be in seconds.
            TimeUtils.secondsToMillis(
                waitPeriodJson.getLong(
                    "wait_period"
                )
            )
        } else {
            -1
        }
    }

    internal fun getFilterStatus(
        triggerFilter: JSONObject
    ): FilterStatus {
        // getBoolean throws JSONException when "executed" is missing or cannot be read as a
        // boolean.
        return if (triggerFilter.getBoolean("executed")) {
            FilterStatus.HAS_EXECUTED
        } else {
            FilterStatus.HAS_NOT_EXECUTED
        }
    }

    /**
     * Instance id "abc" and campaign "c1" give "abc-c1", so the same campaign id yields different
     * keys under different instances.
     */
    fun getCampaignUniqueId(sdkInstance: SdkInstance, campaignId: String): String =
        sdkInstance.instanceMeta.instanceId + "-" + campaignId
}
