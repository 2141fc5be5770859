package app.campaign.condition

import condition.evaluator.model.AttributeFilter
import kotlinx.serialization.json.JsonElement

/**
 * Evaluates one attribute filter against the tracked value of its attribute.
 */
internal interface ConditionEvaluator {
    fun evaluate(campaignAttributeFilter: AttributeFilter, trackedEventAttributes: JsonElement): Boolean
}
