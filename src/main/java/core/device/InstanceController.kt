/*
 * Carries out the tracking calls for one SDK instance and writes the results through the
 * instance's LocalRepository. Events are stored straight away. User attributes may first pass
 * through UserIdentityHandler, and both user and device attributes are then compared with their
 * last stored value before anything is written. Every storing path starts with canTrack: the
 * instance must be enabled and the user must not have opted out. Tracking errors are caught and
 * logged, so these calls do not throw to the app. reset turns the data tracked so far into batches
 * before it clears the user's state.
 */
package core.device

import android.content.Context
import app.db.entities.AttributeEntity
import app.inapp3.InAppManager
import app.db.entities.DeviceAttributeEntity
import app.device.TimeUtils
import app.device.isEnabled
import app.sdk.Attribute
import app.sdk.DeviceAttribute
import app.sdk.Event
import app.sdk.SdkInstance
import batch.ActivityBinder
import kotlinx.serialization.json.JsonPrimitive
import model.NotificationStatus
import properties.PropertiesBuilder
import sync.SyncHelper
import sync.SyncType
import user.identity.UserIdentityHandler
import inbox.core.InboxHandlerImpl
import app.cards.internal.CardRegistry
import app.richpush.handler.RichPushUtils

/**
 * Does the work of the public tracking API for one instance: events and attributes land in the
 * instance's database as data points, device attributes in their own table.
 */
class InstanceController internal constructor(private val sdkInstance: SdkInstance) {

    private val tag = "Core_InstanceController"

    fun trackEvent(context: Context, eventName: String, properties: PropertiesBuilder) {
        try {
            // Blank names are dropped here. The trim below means " purchase " is stored as
            // "purchase".
            if (!canTrack(context) || eventName.isBlank()) return
            sdkInstance.logger.log { "$tag trackEvent() : $eventName" }
            val event = Event(eventName.trim(), properties.build())
            AnalyticsController.getStorageController(context, sdkInstance).addEvent(event)
            // The in-app module sees the event only after it has been stored.
            InAppManager.handleSdkAction(context, event, sdkInstance)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag trackEvent() : " }
        }
    }

    /**
     * Tracks a user attribute; the unique id and the attributes the server counts as identifiers
     * go through the identity handling.
     */
    fun setUserAttribute(context: Context, attribute: Attribute) {
        // The unique id never reaches the identifier check below; it always takes the setUniqueId
        // path.
        if (attribute.name == UNIQUE_ID_ATTRIBUTE) return setUniqueId(context, attribute)
        val identityHandler = UserIdentityHandler(sdkInstance)
        if (identityHandler.isIdentifierAttribute(attribute)) {
            // The handler gets the plain store as a callback, and the handler decides whether and
            // when it runs.
            identityHandler.trackUserAttribute(context, attribute) { trackUserAttribute(context, attribute) }
        } else {
            trackUserAttribute(context, attribute)
        }
    }

    /**
     * The unique id is the user's "uid" identifier.
     */
    fun setUniqueId(context: Context, attribute: Attribute) {
        UserIdentityHandler(sdkInstance).trackUserAttribute(context, attribute) { trackUserAttribute(context, attribute) }
        // Observers are told after the handler returns, with the value's toString, whatever the
        // handler did with the callback.
        AnalyticsController.getStateNotifier(sdkInstance).notifyUserUniqueIdSet(attribute.value.toString())
    }

    /**
     * Renames the current user: the alias becomes the unique id; without a unique id yet it is set
     * as one.
     */
    fun setUserAlias(context: Context, attribute: Attribute) {
        // With no stored unique id yet, the alias becomes the first unique id.
        val currentUid = AnalyticsController.getStorageController(context, sdkInstance).getUserUniqueId()
            ?: return setUniqueId(context, attribute)
        UserIdentityHandler(sdkInstance).trackAlias(context, currentUid, attribute.value.toString())
        // The alias attribute is stored directly here, without the identifier check that
        // setUserAttribute does.
        trackUserAttribute(context, attribute)
    }

    fun setUserIdentities(context: Context, identities: Map<String, String>) {
        UserIdentityHandler(sdkInstance).identifyUser2(context, identities)
    }

    /**
     * Stores a device attribute for the next batch when its value differs from the last one stored.
     */
    fun setDeviceAttribute(context: Context, name: String, value: Any) {
        try {
            if (!canTrack(context) || name.isBlank()) return
            val repository = AnalyticsController.getStorageController(context, sdkInstance)
            val text = value.toString()
            // The comparison is on text. A stored "5" and a new Int 5 match and are skipped, but a
            // new 5.0 gives "5.0" and is tracked.
            if (repository.getDeviceAttributeByName(name)?.value == text) {
                sdkInstance.logger.log { "$tag setDeviceAttribute() : $name unchanged, not tracked" }
                return
            }
            // Every Number subtype becomes NUMBER and anything that is not Number or Boolean
            // becomes STRING. LocalRepository.getDeviceAttributes uses this type name to turn the
            // text back into a value.
            val type = when (value) {
                is Number -> ActivityBinder.NUMBER
                is Boolean -> ActivityBinder.BOOLEAN
                else -> ActivityBinder.STRING
            }
            // Two writes: a pending row with its tracked time, which getDeviceAttributes later
            // reads for batching, and the last-value row that the check above reads.
            repository.addDeviceAttribute(DeviceAttributeEntity(name, text, type.name, TimeUtils.getCurrentTimeMillis(), 0))
            repository.addOrUpdateDeviceAttribute(DeviceAttribute(name, text))
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag setDeviceAttribute() : " }
        }
    }

    fun logNotificationStatus(context: Context, status: NotificationStatus) {
        // This goes through setDeviceAttribute, so reporting the same status again stores nothing
        // new.
        setDeviceAttribute(context, "notification_permission_status", status.name.lowercase())
    }

    /**
     * Forgets the current user; the data tracked so far stays to be sent.
     */
    fun reset(context: Context) {
        sdkInstance.logger.log { "$tag reset() : " }
        val stateNotifier = AnalyticsController.getStateNotifier(sdkInstance)
        stateNotifier.notifyLogoutStarted(false)
        // Batching comes before clearUserData, so data points already tracked are packed while the
        // old user's identifiers are still stored.
        SyncHelper.batchData(context, sdkInstance)
        AnalyticsController.getStorageController(context, sdkInstance).clearUserData()
        InboxHandlerImpl().clearData(context, sdkInstance)
        CardRegistry.getCardHandler(sdkInstance).onLogout(context)
        RichPushUtils.onLogout(context, sdkInstance)
        InAppManager.syncAndResetData(context, sdkInstance)
        // Observers hear that logout is complete before the logout sync is started.
        stateNotifier.notifyLogoutCompleted(false)
        SyncHelper.syncData(context, sdkInstance, SyncType.LOGOUT, false)
    }

    /**
     * Stores a user attribute as a data point when its value differs from the last one tracked.
     */
    internal fun trackUserAttribute(context: Context, attribute: Attribute) {
        try {
            if (!canTrack(context) || attribute.name.isBlank()) return
            val repository = AnalyticsController.getStorageController(context, sdkInstance)
            // The value goes through PropertiesBuilder so that the cached value matches what goes
            // into the event. For a primitive, content gives the bare text, such as abc and not
            // "abc" with quotes; an array or object is cached as its JSON text.
            val attributes = PropertiesBuilder().addAttribute(attribute.name, attribute.value).build()
            val value = attributes[attribute.name].let { (it as? JsonPrimitive)?.content ?: it.toString() }
            // Compared with the attribute cache, which LocalRepository.clearUserData empties, so
            // after a reset the same value is tracked again.
            if (repository.getAttributeByName(attribute.name)?.value == value) {
                sdkInstance.logger.log { "$tag trackUserAttribute() : ${attribute.name} unchanged, not tracked" }
                return
            }
            // The event has a fixed name and carries the attribute map. The cache is updated only
            // after the event has been stored.
            repository.addEvent(Event(USER_ATTRIBUTE_EVENT, attributes))
            repository.addOrUpdateAttribute(
                AttributeEntity(attribute.name, value, TimeUtils.getCurrentTimeMillis(), attribute.type.name, attribute.level)
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag trackUserAttribute() : " }
        }
    }

    /**
     * userDataSettings is enabled when the user has opted out, so tracking is allowed only while
     * it is not enabled.
     */
    private fun canTrack(context: Context): Boolean =
        sdkInstance.isEnabled() &&
            !AnalyticsController.getStorageController(context, sdkInstance).userDataSettings.isEnabled

    companion object {
        const val USER_ATTRIBUTE_EVENT = "EVENT_ACTION_USER_ATTRIBUTE"

        const val UNIQUE_ID_ATTRIBUTE = "USER_ATTRIBUTE_UNIQUE_ID"
    }
}
