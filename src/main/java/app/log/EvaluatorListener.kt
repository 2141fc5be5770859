package app.log

import app.sdk.SdkInstance

/**
 * Passes the condition evaluator's messages to an SDK instance's logger.
 */
class EvaluatorListener(private val sdkInstance: SdkInstance) {
    fun onLog(message: () -> String) {
        sdkInstance.logger.verbose(message)
    }
}
