package payload

import android.os.Bundle

/**
 * Tells the analytics SDK's push payloads from others: the SDK's server marks its pushes with
 * push_from.
 */
class MoEPayloadChecker private constructor() {

    fun isMoEPayload(payload: Map<String, String>): Boolean = isFromSdk(payload["push_from"])

    fun isMoEngagePayload(payload: Bundle): Boolean = isFromSdk(payload.getString("push_from"))

    private fun isFromSdk(pushFrom: String?) = "moengage".equals(pushFrom, ignoreCase = true)

    companion object {
        private val instance = MoEPayloadChecker()

        @JvmStatic
        fun getInstance() = instance
    }
}
