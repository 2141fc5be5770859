package analytics

import android.content.Context
import annotation.PublicApi
import app.async.Job
import app.device.AttributeValueFactory
import app.device.DeviceUtils
import app.log.Logger
import app.sdk.Attribute
import app.sdk.SdkInstance
import attributes.AttributeLevel
import core.device.AnalyticsController
import core.device.RegistrationCalls
import core.device.SdkInstanceRegistry
import exceptions.SdkException
import java.util.Date
import kotlin.ReplaceWith
import model.GeoPoint
import model.Gender
import model.NotificationStatus
import properties.PropertiesBuilder
import utils.getType

/**
 * APIs for tracking events and user attributes.
 */
@SuppressWarnings("StaticFieldLeak", "TooManyFunctions")
object AnalyticsHelper {

    /**
     * Prefixed to every log message from this object so its entries can be filtered.
     */
    const val TAG = "Core_MoEAnalyticsHelper"

    /**
     * Tracks an event with the given properties.
     */
    fun trackEvent(context: Context, eventName: String, properties: PropertiesBuilder) {
        // With no default instance the event is dropped silently.
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        trackEventForInstance(context, eventName, properties, sdkInstance)
    }

    /**
     * @see AnalyticsHelper.trackEvent
     *
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun trackEventForApp(
        context: Context, eventName: String, properties: PropertiesBuilder, appId: String
    ) {
        // Uses getInstance rather than getInstanceOrDefault. An appId with no registered instance
        // ends the call with nothing tracked.
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId) ?: return
        trackEventForInstance(context, eventName, properties, sdkInstance)
    }

    fun trackEventForInstance(
        context: Context,
        eventName: String,
        properties: PropertiesBuilder,
        sdkInstance: SdkInstance
    ) {
        // The event is queued as a job on the instance's task manager rather than run inline.
        // Failures inside the job do not reach this caller.
        sdkInstance.taskManager.submit(Job("TRACK_EVENT", false) {
            AnalyticsController.forInstance(sdkInstance)
                .trackEvent(context, eventName, properties)
        })
    }

    /**
     * Tracks the location of the user.
     *
     * @param [lat] Latitude of the location.
     * @param [lon] longitude of the location.
     * @param[appId]: The app Id for which this API has to be invoked.
     * @param[attributeLevel]: The attribute level of this data point.
     */
    @JvmOverloads
    @Throws(SdkException::class)
    fun setUserLocation(
        context: Context,
        lat: Double,
        lon: Double,
        appId: String? = null,
        attributeLevel: AttributeLevel = AttributeLevel.PROJECT
    ) {
        // Stored as an ordinary user attribute, so it gets the same lookup and the same swallowed
        // errors as setUserAttribute.
        setUserAttribute(
            context,
            "last_known_location",
            GeoPoint(lat, lon),
            appId,
            attributeLevel
        )
    }

    /**
     * Tracks the unique id of the user.
     *
     * @param [uniqueId] unique id of the user.
     */
    @Deprecated(
        "This method is deprecated in favour of identifyUser(). " +
            "This method will be removed in 15.00.00.",
        ReplaceWith("MoEAnalyticsHelper.identifyUser()")
    )
    fun setUniqueId(context: Context, uniqueId: Any) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        setUniqueIdForInstance(context, uniqueId, sdkInstance)
    }

    @Deprecated(
        "This method is deprecated in favour of identifyUser(). " +
            "This method will be removed in 15.00.00.",
        ReplaceWith("MoEAnalyticsHelper.identifyUser()")
    )
    fun setUniqueIdForInstance(
        context: Context,
        uniqueId: Any,
        sdkInstance: SdkInstance
    ) {
        // Unique id and alias build an attribute with the same name; only the controller method
        // called differs.
        val uniqueIdAttribute =
            Attribute(
                "USER_ATTRIBUTE_UNIQUE_ID", uniqueId, getType(uniqueId)
            )
        // This runs inline with no try, so exceptions from getType or the controller reach the
        // caller, unlike setUserAttribute.
        AnalyticsController.forInstance(sdkInstance).setUniqueId(context, uniqueIdAttribute)
    }

    /**
     * @see AnalyticsHelper.setUniqueId
     *
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    @Deprecated(
        "This method is deprecated in favour of identifyUser(). " +
            "This method will be removed in 15.00.00.",
        ReplaceWith("MoEAnalyticsHelper.identifyUser()")
    )
    fun setUniqueIdForApp(context: Context, uniqueId: Any, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId) ?: return
        setUniqueIdForInstance(context, uniqueId, sdkInstance)
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    @Deprecated(
        "This method is deprecated in favour of identifyUser(). " +
            "This method will be removed in 15.00.00.",
        ReplaceWith("MoEAnalyticsHelper.identifyUser()")
    )
    fun setUserAlias(context: Context, alias: Any, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId) ?: return
        setUserAliasForInstance(context, alias, sdkInstance)
    }

    @Deprecated(
        "This method is deprecated in favour of identifyUser(). " +
            "This method will be removed in 15.00.00.",
        ReplaceWith("MoEAnalyticsHelper.identifyUser()")
    )
    fun setUserAlias(context: Context, alias: Any) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        setUserAliasForInstance(context, alias, sdkInstance)
    }

    @Deprecated(
        "This method is deprecated in favour of identifyUser(). " +
            "This method will be removed in 15.00.00.",
        ReplaceWith("MoEAnalyticsHelper.identifyUser()")
    )
    fun setUserAliasForInstance(context: Context, alias: Any, sdkInstance: SdkInstance) {
        // Same attribute name as setUniqueIdForInstance; the controller's setUserAlias decides how
        // it is treated.
        val attribute = Attribute(
            "USER_ATTRIBUTE_UNIQUE_ID", alias, getType(alias)
        )
        AnalyticsController.forInstance(sdkInstance).setUserAlias(context, attribute)
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     * @param[attributeLevel]: The attribute level of this data point.
     */
    @JvmOverloads
    @Throws(SdkException::class)
    fun setUserAttribute(
        context: Context,
        attributeName: String,
        attributeValue: Any,
        appId: String? = null,
        attributeLevel: AttributeLevel = AttributeLevel.PROJECT
    ) {
        // Any failure while building or setting the attribute is logged at level 1 and swallowed,
        // so the caller never sees it even though the method is marked @Throws.
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId) ?: return
        try {
            val attribute = Attribute(
                attributeName, attributeValue, getType(attributeValue), attributeLevel
            )
            setUserAttributeForInstance(context, attribute, sdkInstance)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$TAG setUserAttribute() : " }
        }
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     * @param[attributeLevel]: The attribute level of this data point.
     */
    @JvmOverloads
    @Throws(SdkException::class)
    fun setUserAttributes(
        context: Context,
        attributes: Map<String, Any>,
        appId: String? = null,
        attributeLevel: AttributeLevel = AttributeLevel.PROJECT
    ) {
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId) ?: return
        setUserAttributesForInstance(context, attributes, sdkInstance, attributeLevel)
    }

    fun setUserAttributesForInstance(
        context: Context, attributes: Map<String, Any>, sdkInstance: SdkInstance,
        attributeLevel: AttributeLevel
    ) {
        // An empty map is logged at level 2 and nothing is sent.
        if (attributes.isEmpty()) {
            sdkInstance.logger.log(2) {
                "$TAG setUserAttribute() : User attribute map cannot be null or empty"
            }
            return
        }
        // Each key gets its own try, so one failing entry is logged and the rest still go through.
        // Blank keys are skipped and kept keys are trimmed, e.g. " age " is sent as "age". Two
        // keys that trim to the same name are both sent, in map iteration order.
        for (key in attributes.keys) {
            try {
                if (key.isNotBlank()) {
                    // A null value, which a Java caller can still put in the map, skips that key
                    // without logging.
                    val value = attributes[key] ?: continue
                    val attribute = Attribute(key.trim(), value, getType(value), attributeLevel)
                    setUserAttributeForInstance(context, attribute, sdkInstance)
                }
            } catch (e: Throwable) {
                sdkInstance.logger.log(1, e) { "$TAG setUserAttribute() : " }
            }
        }
    }

    fun setUserAttributeForInstance(
        context: Context,
        attribute: Attribute,
        sdkInstance: SdkInstance
    ) {
        // Runs on the caller's thread; only trackEvent, setDeviceAttribute and setUserIdentities
        // queue their work.
        AnalyticsController.forInstance(sdkInstance).setUserAttribute(context, attribute)
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     * @param[attributeLevel]: The attribute level of this data point.
     */
    @JvmOverloads
    @Throws(SdkException::class)
    fun setUserAttributeISODate(
        context: Context,
        attributeName: String,
        attributeValue: String,
        appId: String? = null,
        attributeLevel: AttributeLevel = AttributeLevel.PROJECT
    ) {
        try {
            // A blank or invalid date string is dropped silently, with no log. The instance is
            // resolved later inside setUserAttribute, so failures here go to the global Logger.
            if (attributeValue.isBlank() ||
                !DeviceUtils.isValidStringValue(attributeValue)
            ) {
                return
            }
            setUserAttribute(
                context, attributeName,
                AttributeValueFactory.create(attributeValue), appId, attributeLevel
            )
        } catch (e: Throwable) {
            Logger.print(1, e) { "$TAG setUserAttributeISODate() : " }
        }
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     * @param[attributeLevel]: The attribute level of this data point.
     */
    @JvmOverloads
    @Throws(SdkException::class)
    fun setUserAttributeEpochTime(
        context: Context,
        name: String,
        epochTime: Long,
        appId: String? = null,
        attributeLevel: AttributeLevel = AttributeLevel.PROJECT
    ) {
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId) ?: return
        try {
            // epochTime is read as milliseconds since the Unix epoch, e.g. 86_400_000 is one day
            // after it. A seconds value would land in January 1970.
            val date = Date(epochTime)
            val attribute =
                Attribute(name, date, getType(date), attributeLevel)
            setUserAttributeForInstance(context, attribute, sdkInstance)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$TAG setUserAttributeEpochTime() : " }
        }
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    @JvmOverloads
    fun setDeviceAttribute(
        context: Context, attributeName: String, attributeValue: Any, appId: String? = null
    ) {
        try {
            // Unlike the other entry points, a missing instance here is logged at level 2 before
            // returning.
            val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId) ?: run {
                Logger.print(2) { "$TAG setDeviceAttribute(): instance not found" }
                return
            }
            // The try covers only instance lookup and job submission, not the work done later
            // inside the job.
            sdkInstance.taskManager.submit(Job("CUSTOM_DEVICE_ATTRIBUTE", false) {
                AnalyticsController.forInstance(sdkInstance)
                    .setDeviceAttribute(context, attributeName, attributeValue)
            })
        } catch (e: Throwable) {
            Logger.print(1, e) { "$TAG setDeviceAttribute(): " }
        }
    }

    /**
     * Tracks the push opt-in preference of the user.
     *
     * @param [context] reference to application context
     * @param [optIn]   push preference of the user.
     */
    fun setPushOptIn(context: Context, optIn: Boolean) {
        // appId is left null, so the instance comes from getInstanceOrDefault(null). Errors are
        // swallowed as in setUserAttribute.
        setUserAttribute(context, "USER_PUSH_PREFERENCE", optIn)
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun setPushOptIn(context: Context, optIn: Boolean, appId: String) {
        setUserAttribute(
            context, "USER_PUSH_PREFERENCE", optIn, appId
        )
    }

    /**
     * Tracks birthday of the user.
     *
     * @param [birthDate] birthday of the user.
     */
    fun setUserBirthday(context: Context, birthDate: Date) {
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_BDAY", birthDate
        )
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun setUserBirthday(context: Context, birthDate: Date, appId: String) {
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_BDAY", birthDate, appId
        )
    }

    /**
     * Tracks ISO DATE birthday of the user.
     */
    fun setUserBirthdayIsoDate(context: Context, isoDate: String) {
        setUserAttributeISODate(
            context, "USER_ATTRIBUTE_USER_BDAY", isoDate
        )
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun setUserBirthdayIsoDate(context: Context, isoDate: String, appId: String) {
        setUserAttributeISODate(
            context, "USER_ATTRIBUTE_USER_BDAY", isoDate, appId
        )
    }

    /**
     * Tracks first name of the user.
     *
     * @param [value] first name of the user.
     */
    fun setUserFirstName(context: Context, value: String) {
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_FIRST_NAME", value
        )
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun setUserFirstName(context: Context, value: String, appId: String) {
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_FIRST_NAME", value, appId
        )
    }

    /**
     * Tracks last name of the user.
     *
     * @param [value] last name of the user.
     */
    fun setUserLastName(context: Context, value: String) {
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_LAST_NAME", value
        )
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun setUserLastName(context: Context, value: String, appId: String) {
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_LAST_NAME", value, appId
        )
    }

    /**
     * Tracks full name of the user.
     *
     * @param [value] full name of the user.
     */
    fun setUserName(context: Context, value: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_NAME", value)
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun setUserName(context: Context, value: String, appId: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_NAME", value, appId)
    }

    /**
     * Tracks gender of the user.
     *
     * @param [gender] gender of the user, tracked in lower case.
     */
    fun setUserGender(context: Context, gender: Gender) {
        // Kotlin's lowercase() ignores the device locale, so the stored value does not depend on
        // the user's language settings.
        val genderValue = gender.toString().lowercase()
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_GENDER", genderValue
        )
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun setUserGender(context: Context, gender: Gender, appId: String) {
        val genderValue = gender.toString().lowercase()
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_GENDER", genderValue, appId
        )
    }

    /**
     * Tracks email-id of the user.
     *
     * @param [value] email of the user.
     */
    fun setUserEmail(context: Context, value: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_EMAIL", value)
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun setUserEmail(context: Context, value: String, appId: String) {
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_EMAIL", value, appId
        )
    }

    /**
     * Tracks mobile number of the user. Blank values are ignored.
     *
     * @param [value] mobile number of the user.
     */
    fun setUserMobile(context: Context, value: String) {
        // A blank number returns before any instance lookup, and nothing is logged.
        if (value.isBlank()) {
            return
        }
        setUserAttribute(context, "USER_ATTRIBUTE_USER_MOBILE", value)
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun setUserMobile(context: Context, value: String, appId: String) {
        if (value.isBlank()) {
            return
        }
        setUserAttribute(
            context, "USER_ATTRIBUTE_USER_MOBILE", value, appId
        )
    }

    @JvmOverloads
    fun setUserIdentity(context: Context, identity: String, appId: String? = null) {
        // A single identity is stored under the key "uid" and goes through the same queued path as
        // setUserIdentities.
        setUserIdentities(context, mapOf("uid" to identity), appId)
    }

    @JvmOverloads
    fun setUserIdentities(
        context: Context,
        identity: Map<String, String>,
        appId: String? = null
    ) {
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId) ?: return
        // The identity map is read when the job runs, not at submission.
        sdkInstance.taskManager.submit(Job("TAG_USER_IDENTITY_SET", false) {
            AnalyticsController.forInstance(sdkInstance).setUserIdentities(context, identity)
        })
    }

    @PublicApi
    fun getIdentityMap(context: Context, appId: String? = null): Map<String, String>? {
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId) ?: return null
        // This read runs on the caller's thread and is not queued. Identities just passed to
        // setUserIdentities go through a submitted job, so they may not be in the returned map
        // yet. Returns null when no instance resolves.
        return AnalyticsController.getStorageController(context, sdkInstance).getUserIdentifiers()
    }

    /**
     * Tracks the given notification status.
     */
    fun logNotificationStatus(context: Context, status: NotificationStatus) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        logNotificationStatusForInstance(context, status, sdkInstance)
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun logNotificationStatus(context: Context, status: NotificationStatus, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId) ?: return
        logNotificationStatusForInstance(context, status, sdkInstance)
    }

    fun logNotificationStatusForInstance(
        context: Context,
        status: NotificationStatus,
        sdkInstance: SdkInstance
    ) {
        // Runs inline with no try; exceptions from the controller reach the caller.
        AnalyticsController.forInstance(sdkInstance).logNotificationStatus(context, status)
    }

    /**
     * Deletes the user on the server; once deleted there, the user's data, in-app campaigns and
     * cards are cleared on the device.
     */
    fun deleteUser(context: Context) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        sdkInstance.taskManager.submit(Job("DELETE_USER", false) {
            RegistrationCalls.deleteUser(context, sdkInstance)
        })
    }

    fun resetDefaultInstance(context: Context) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        resetInstance(context, sdkInstance)
    }

    /**
     * @param[appId]: The app Id for which this API has to be invoked.
     */
    fun resetAppInstance(context: Context, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId) ?: return
        resetInstance(context, sdkInstance)
    }

    fun resetInstance(context: Context, sdkInstance: SdkInstance) {
        try {
            // Reset failures are logged at level 1 and swallowed.
            AnalyticsController.forInstance(sdkInstance).reset(context)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$TAG trackDeviceLocale() : "
            }
        }
    }
}
