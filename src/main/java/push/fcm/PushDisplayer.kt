package push.fcm

import android.content.Context
import android.os.Bundle
import core.device.SdkInstanceRegistry
import notification.handler.InstanceRegistry

/**
 * Shows the analytics SDK's push payloads: the instance named by the payload's moe_app_id (a test
 * push carries the id with "_DEBUG"), else the default instance, handles it.
 */
class PushDisplayer private constructor() {

    fun displayPush(context: Context, payload: Map<String, String>) {
        val bundle = Bundle().apply { payload.forEach { (key, value) -> putString(key, value) } }
        val appId = payload["moe_app_id"]?.removeSuffix("_DEBUG")
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId) ?: return
        InstanceRegistry.getNotificationHandler(sdkInstance).handleNotification(context, bundle)
    }

    companion object {
        private val instance = PushDisplayer()

        @JvmStatic
        fun getInstance() = instance
    }
}
