package payload

/**
 * Tells the analytics SDK's push payloads from others. Only the entry point that the app's
 * messaging service calls; the rule belongs to the SDK's push module.
 */
class MoEPayloadChecker private constructor() {

    fun isMoEPayload(payload: Map<String, String>): Boolean = false

    companion object {
        private val instance = MoEPayloadChecker()

        @JvmStatic
        fun getInstance() = instance
    }
}
