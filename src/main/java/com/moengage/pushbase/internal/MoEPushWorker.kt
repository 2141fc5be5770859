/*
 * Routes broadcasts by their action. A cleared-notification broadcast goes to the payload's SDK
 * instance: first to its notification handler, then to TemplateHandler. Every other action is
 * passed whole to IntentActionHandler.
 */
package com.moengage.pushbase.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.richpush.handler.IntentActionHandler
import garbeto.TemplateHandler
import notification.handler.InstanceRegistry

/**
 * Receives a template notification's dismissal (ACTION_NOTIFICATION_CLEARED) and the rich-push
 * timer alarms (progress update, expiry), which IntentActionHandler handles.
 */
class MoEPushWorker : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with no extras or no action is dropped before any handler is looked up.
        val payload = intent.extras ?: return
        val action = intent.action ?: return
        if (action == "ACTION_NOTIFICATION_CLEARED") {
            // Drops the broadcast when no instance is found for the payload.
            val sdkInstance = a_2.b.a().J(payload) ?: return
            InstanceRegistry.getNotificationHandler(sdkInstance).notifyNotificationCleared(context, payload)
            TemplateHandler.onNotificationDismissed(context, payload, sdkInstance)
        } else {
            IntentActionHandler(context, action, payload).handleAction()
        }
    }
}
