package core.device

import android.content.Context
import app.sdk.SdkInstance
import database.DataAccessor

/**
 * Stored details of an instance for the SDK's modules.
 */
object MetaDataProvider {

    @JvmStatic
    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor =
        AnalyticsController.getStorageController(context, sdkInstance).dataAccessor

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
}
