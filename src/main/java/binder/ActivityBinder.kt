package binder

import android.content.Context
import app.device.DeviceUtils
import app.sdk.SdkInstance
import core.device.AnalyticsController

/**
 * The push module's state kept across app sessions: when a silent push last arrived, and whether
 * notifications were permitted when the app last came to the foreground.
 */
class ActivityBinder(private val sdkInstance: SdkInstance) {

    fun markSilentPush(context: Context, isSilent: Boolean) {
        preferences(context).putBoolean("push_silent_received", isSilent)
    }

    fun onAppForeground(context: Context) {
        preferences(context).putBoolean("push_permission_granted", DeviceUtils.hasNotificationPermission(context))
    }

    private fun preferences(context: Context) =
        AnalyticsController.getStorageController(context, sdkInstance).dataAccessor.preferences
}
