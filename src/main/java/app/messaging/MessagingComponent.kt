package app.messaging

import com.moengage.pushbase.push.PushMessageListener

/**
 * One instance's push parts that the app may replace: the listener told of each push.
 */
class MessagingComponent {

    @Volatile
    var pushMessageListener: PushMessageListener = PushMessageListener()
}
