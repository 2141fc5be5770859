package push.fcm

import android.content.Context

/**
 * Shows the analytics SDK's push payloads. Only the entry point that the app's messaging service
 * calls; the display itself belongs to the SDK's push module.
 */
class PushDisplayer private constructor() {

    fun displayPush(context: Context, payload: Map<String, String>) {
    }

    companion object {
        private val instance = PushDisplayer()

        @JvmStatic
        fun getInstance() = instance
    }
}
