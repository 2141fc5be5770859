/*
 * Walks a condition tree recursively. evaluate picks the shape by the keys the object has, nested
 * groups call evaluate again, and each leaf is decoded into an AttributeFilter and handed to the
 * evaluator for its data type. The included/excluded check wins over the other keys, and filters
 * wins over name.
 */
package evaluator

import app.campaign.condition.BoolEvaluator
import app.campaign.condition.ConditionEvaluator
import app.campaign.condition.DateEvaluator
import app.campaign.condition.DoubleArrayEvaluator
import app.campaign.condition.DoubleEvaluator
import app.campaign.condition.StringArrayEvaluator
import app.campaign.condition.StringEvaluator
import condition.evaluator.model.AttributeFilter
import condition.evaluator.model.SupportedDataType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Evaluates a condition against tracked attributes. A condition is a group
 * `{filter_operator: "and"|"or", filters: [...]}` whose filters are groups or attribute filters, or
 * `{included_filters, excluded_filters}` (the included group must match and the excluded one must
 * not), or one attribute filter. An empty condition matches.
 */
internal class KmmConditionEvaluator {

    /**
     * Unknown keys in a leaf object are ignored rather than failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    fun evaluate(condition: JsonObject, trackedAttributes: JsonObject): Boolean = when {
        condition.containsKey("included_filters") || condition.containsKey("excluded_filters") -> {
            val included = condition["included_filters"]?.jsonObject
            // An empty excluded object would evaluate as true and exclude everyone, so it is
            // skipped. A missing included group counts as matched.
            val excluded = condition["excluded_filters"]?.jsonObject
            (included == null || evaluate(included, trackedAttributes)) &&
                (excluded == null || excluded.isEmpty() || !evaluate(excluded, trackedAttributes))
        }

        condition.containsKey("filters") -> {
            val results = condition.getValue("filters").jsonArray.asSequence()
                .map { evaluate(it.jsonObject, trackedAttributes) }
            // The sequence is lazy, so any and all stop at the first child that decides the
            // result. Any operator other than "or" means and. With no filters, an "or" group fails
            // and an "and" group matches.
            if (condition["filter_operator"]?.jsonPrimitive?.content == "or") results.any { it } else results.all { it }
        }

        condition.containsKey("name") -> evaluateFilter(json.decodeFromJsonElement(AttributeFilter.serializer(), condition), trackedAttributes)
        else -> true
    }

    /**
     * A missing attribute matches no operator; negate turns the result around.
     */
    private fun evaluateFilter(filter: AttributeFilter, trackedAttributes: JsonObject): Boolean {
        val trackedValue = trackedAttributes[filter.name]
        val isMatching = trackedValue != null && evaluatorFor(filter.dataType).evaluate(filter, trackedValue)
        // For example, an absent attribute with negate true gives false != true, so the filter
        // matches.
        return isMatching != filter.negate
    }

    private fun evaluatorFor(dataType: SupportedDataType?): ConditionEvaluator = when (dataType) {
        SupportedDataType.DOUBLE -> DoubleEvaluator()
        SupportedDataType.BOOL -> BoolEvaluator()
        SupportedDataType.DATETIME -> DateEvaluator()
        SupportedDataType.ARRAY_STRING -> StringArrayEvaluator()
        SupportedDataType.ARRAY_DOUBLE -> DoubleArrayEvaluator()
        // A missing data type is treated as a string.
        SupportedDataType.STRING, null -> StringEvaluator()
    }
}
