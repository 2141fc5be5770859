package logging

import app.log.EvaluatorListener

/**
 * The condition evaluator's logger: messages go to the listener of each SDK instance registered.
 */
internal object Logger {
    private val listeners = mutableMapOf<String, EvaluatorListener>()

    fun register(appId: String, listener: EvaluatorListener) {
        listeners[appId] = listener
    }

    fun i(message: () -> String) {
        listeners.values.forEach { it.onLog(message) }
    }
}
