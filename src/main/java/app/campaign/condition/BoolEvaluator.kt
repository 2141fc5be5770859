/*
 * Decides whether a tracked boolean event attribute satisfies a campaign filter. A missing filter
 * value is settled first and lets only EXISTS pass. With a value set, EQUAL_TO compares the two
 * parsed booleans, EXISTS passes without reading the tracked value, and every other operator
 * fails.
 */
package app.campaign.condition

import app.filter2.BooleanCondition
import condition.evaluator.model.AttributeFilter
import condition.evaluator.model.SupportedOperator as FilterOperator
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import logging.Logger

internal class BoolEvaluator : ConditionEvaluator {
    private val tag = "ConditionEvaluator_BoolEvaluator"

    override fun evaluate(campaignAttributeFilter: AttributeFilter, trackedEventAttributes: JsonElement): Boolean {
        Logger.i {"$tag evaluate(): $trackedEventAttributes"}
        val filterValue = campaignAttributeFilter.value

        if (filterValue == null) {
            Logger.i { "$tag evaluate(): filter value is null" }
            return campaignAttributeFilter.operator == FilterOperator.EXISTS
        }

        return when (campaignAttributeFilter.operator) {
            FilterOperator.EQUAL_TO -> {
                // Both sides are read with the kotlinx boolean accessor. It throws when an element
                // is not a primitive or its content is not a boolean, so such input ends in an
                // exception rather than false.
                BooleanCondition(trackedEventAttributes.jsonPrimitive.boolean)
                    .isEqual(filterValue.jsonPrimitive.boolean)
            }
            FilterOperator.EXISTS -> true
            else -> {
                Logger.i { "$tag evaluate(): operator not supported" }
                false
            }
        }
    }

}
