package com.moengage.pushbase.activities

import android.app.Activity
import android.os.Bundle
import core.device.SdkInstanceRegistry
import notification.handler.InstanceRegistry

/**
 * Opened by a push's click intent: hands the click to the instance that showed the push, then
 * closes.
 */
class PushTracker : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payload = intent.extras
        val appId = payload?.getString("moe_app_id")?.removeSuffix("_DEBUG")
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId)
        if (payload != null && sdkInstance != null) {
            InstanceRegistry.getNotificationHandler(sdkInstance).onNotificationClick(this, payload)
        }
        finish()
    }
}
