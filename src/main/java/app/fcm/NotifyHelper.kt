package app.fcm

import com.google.firebase.messaging.RemoteMessage

/**
 * Hands the pushes the SDK does not show to the app's listener, if it set one.
 */
object NotifyHelper {

    @Volatile
    var nonSdkPushListener: ((RemoteMessage) -> Unit)? = null

    fun dispatchRemoteMessage(remoteMessage: RemoteMessage) {
        nonSdkPushListener?.invoke(remoteMessage)
    }
}
