package Yd

import android.content.Context
import android.util.Log

/**
 * Receives the device token that push registration fetched (empty when fetching failed) and keeps
 * the last one for the app.
 */
class ShieldRegistrationHandler private constructor() {

    var deviceToken: String = ""
        private set

    fun handleRegistration(context: Context, token: String) {
        if (token.isEmpty()) {
            Log.e(TAG, "Push registration got no device token")
            return
        }
        deviceToken = token
    }

    companion object {
        private const val TAG = "ShieldRegistration"
        private val instance = ShieldRegistrationHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
