package core.device

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.content.ContentValues
import app.database.EntityMapper
import app.db.tables.MessagesTable
import app.device.NetworkRequestUtils
import app.device.isEnabled
import interceptor.InterceptorRequestHandler
import app.sdk.CardsSettings
import app.sdk.SdkInstance
import entity.InboxEntity
import database.DataAccessor
import storage.getCommonPreferences

/**
 * Stored details of an instance for the SDK's modules.
 */
object MetaDataProvider {

    /** An inbox row's values, its payload encrypted when the instance encrypts storage. */
    @JvmStatic
    fun toContentValues(context: Context, sdkInstance: SdkInstance, inboxEntity: InboxEntity): ContentValues =
        EntityMapper(context, sdkInstance).inboxEntityToValues(inboxEntity)

    @JvmStatic
    fun insertInboxEntity(context: Context, sdkInstance: SdkInstance, inboxEntity: InboxEntity): Long =
        getDataAccessor(context, sdkInstance).dbAdapter.insert(MessagesTable.TABLE_NAME, toContentValues(context, sdkInstance, inboxEntity))

    @JvmStatic
    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor =
        AnalyticsController.getStorageController(context, sdkInstance).dataAccessor

    /** The request handlers card calls go through. */
    @JvmStatic
    fun getMetaData(context: Context, sdkInstance: SdkInstance): Map<String, InterceptorRequestHandler> =
        NetworkRequestUtils.getInterceptorRequestHandlers(context, sdkInstance)

    /** The cards module's switch: on while the server allows the app and its cards. */
    @JvmStatic
    fun getCardsSettings(context: Context, sdkInstance: SdkInstance): CardsSettings =
        CardsSettings(sdkInstance.remoteConfig.isAppEnabled && sdkInstance.remoteConfig.moduleStatus.isCardsEnabled)

    @JvmStatic
    fun getDeviceId(context: Context, sdkInstance: SdkInstance): String? =
        AnalyticsController.getStorageController(context, sdkInstance).uniqueId.ifBlank { null }

    @JvmStatic
    fun isSdkEnabled(context: Context, sdkInstance: SdkInstance): Boolean = sdkInstance.isEnabled()

    /**
     * The advertising id, when the user allows it to be tracked and one is stored.
     */
    @JvmStatic
    fun getAaid(context: Context, sdkInstance: SdkInstance): String? =
        AnalyticsController.getStorageController(context, sdkInstance)
            .takeIf { it.advertisingSettings.isEnabled }?.advertisingId?.ifBlank { null }

    @JvmStatic
    fun getAppInstanceId(context: Context, sdkInstance: SdkInstance): String =
        AnalyticsController.getStorageController(context, sdkInstance).uniqueId

    /**
     * The ids of this device: its unique id, and its advertising id when it may be tracked.
     */
    @JvmStatic
    fun getDeviceIdentifiers(context: Context, sdkInstance: SdkInstance): Map<String, String> =
        listOfNotNull("moe_unique_id" to getAppInstanceId(context, sdkInstance), getAaid(context, sdkInstance)?.let { "moe_gaid" to it }).toMap()

    @JvmStatic
    fun getUserIdentities(context: Context, sdkInstance: SdkInstance): Map<String, String>? =
        AnalyticsController.getStorageController(context, sdkInstance).getUserIdentifiers()

    @JvmStatic
    fun getUserUid(context: Context, sdkInstance: SdkInstance): String? =
        AnalyticsController.getStorageController(context, sdkInstance).getUserUniqueId()

    @JvmStatic
    fun openNotificationSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Asks for the notification permission from [context], an activity, and counts the request.
     */
    @JvmStatic
    fun requestPermission(context: Context, extras: Map<String, String>) {
        val preferences = getCommonPreferences(context)
        preferences.edit().putInt(PERMISSION_REQUEST_COUNT_KEY, getPermissionRequestCount(context) + 1).apply()
        (context as? Activity)?.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), PERMISSION_REQUEST_CODE)
    }

    @JvmStatic
    fun getPermissionRequestCount(context: Context): Int =
        getCommonPreferences(context).getInt(PERMISSION_REQUEST_COUNT_KEY, 0)

    private const val PERMISSION_REQUEST_COUNT_KEY = "notification_permission_request_count"

    private const val PERMISSION_REQUEST_CODE = 1001
}
