package condition

import app.json.fromJson
import evaluator.KmmConditionEvaluator
import org.json.JSONObject

/**
 * Evaluates a condition given as org.json objects; a null condition matches.
 */
internal class JavaConditionEvaluator(private val condition: JSONObject?, private val trackedAttributes: JSONObject) {

    fun evaluate(): Boolean =
        condition == null || KmmConditionEvaluator().evaluate(condition.fromJson(), trackedAttributes.fromJson())
}
