package app.event

import org.json.JSONObject

/**
 * An event is interactive unless its stored form marks it non-interactive (N_I_E = 1).
 */
class InteractiveEventChecker {
    fun isInteractiveEvent(dataPoint: String): Boolean = JSONObject(dataPoint).optInt("N_I_E", 0) == 0
}
