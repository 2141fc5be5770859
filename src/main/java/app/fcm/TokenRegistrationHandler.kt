/*
 * Writes a new push token into the preferences of each SDK instance registered at that moment,
 * under one shared key, and reads it back for a single instance.
 */
package app.fcm

import android.content.Context
import app.sdk.SdkInstance
import core.device.AnalyticsController
import core.device.SdkInstanceRegistry

/**
 * Keeps the push token FCM gives the SDK's messaging service, for every instance.
 */
object TokenRegistrationHandler {

    private const val PUSH_TOKEN = "push_token"

    fun processPushToken(context: Context, token: String) {
        SdkInstanceRegistry.allInstances().values.forEach {
            AnalyticsController.getStorageController(context, it).dataAccessor.preferences.putString(PUSH_TOKEN, token)
        }
    }

    /**
     * Null when no token was stored for this instance.
     */
    fun getPushToken(context: Context, sdkInstance: SdkInstance): String? =
        AnalyticsController.getStorageController(context, sdkInstance).dataAccessor.preferences.getString(PUSH_TOKEN, null)
}
