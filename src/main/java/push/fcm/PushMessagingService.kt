/*
 * Handles Firebase Cloud Messaging callbacks. Messages whose data the payload checker accepts are
 * shown through PushDisplayer, and other messages are handed to NotifyHelper. New tokens are
 * passed to TokenRegistrationHandler. Exceptions in either callback are logged and not rethrown.
 */
package push.fcm

import app.fcm.NotifyHelper
import app.fcm.TokenRegistrationHandler
import app.log.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import payload.MoEPayloadChecker

/**
 * A Firebase implementation of the FirebaseMessagingService. This Service is used by the
 * MoEngage SDK to handle push notifications to the application.
 */
internal class PushMessagingService : FirebaseMessagingService() {
    private val tag = "FCM_8.0.0_MoEFireBaseMessagingService"
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            val pushData = remoteMessage.data
            if (MoEPayloadChecker.getInstance().isMoEPayload(pushData)) {
                Logger.print { "$tag onMessageReceived() : Will try to show push" }
                PushDisplayer.getInstance().displayPush(applicationContext, pushData)
            } else {
                Logger.print { "$tag onMessageReceived() : Not a MoEngage Payload." }
                // Rejected messages are forwarded instead of dropped.
                NotifyHelper.dispatchRemoteMessage(remoteMessage)
            }
        } catch (e: Exception) {
            Logger.print(1, e) { "$tag onMessageReceived() : " }
        }
    }

    override fun onNewToken(token: String) {
        try {
            Logger.print { "$tag onNewToken() : Push Token $token" }
            TokenRegistrationHandler.processPushToken(applicationContext, token)
        } catch (e: Exception) {
            Logger.print(1, e) { "$tag onNewToken() : " }
        }
    }
}
