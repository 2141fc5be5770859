/*
 * Evaluates a single tracked number against a campaign number filter. A null filter value lets
 * only EXISTS pass. Otherwise the tracked number is parsed once, and each operator either hands
 * off to NumberCondition or, for IN, scans the filter list itself. EXISTS has no branch once a
 * value is set, so it ends as unsupported and false.
 */
package app.campaign.condition

import app.filter2.NumberCondition
import condition.evaluator.model.AttributeFilter
import condition.evaluator.model.SupportedOperator as FilterOperator
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import logging.Logger

internal class DoubleEvaluator : ConditionEvaluator {
    private val tag = "ConditionEvaluator_DoubleEvaluator"

    override fun evaluate(
        campaignAttributeFilter: AttributeFilter,
        trackedEventAttributes: JsonElement
    ): Boolean {
        Logger.i { "$tag evaluate(): $trackedEventAttributes" }

        val filterValue = campaignAttributeFilter.value
        if (filterValue == null) {
            Logger.i { "$tag evaluate(): filter value is null" }
            return campaignAttributeFilter.operator == FilterOperator.EXISTS
        }

        // This is parsed before the operator switch, so every operator with a value needs a
        // numeric tracked primitive; the double accessor throws otherwise.
        val trackedValue: NumberCondition =
            NumberCondition(trackedEventAttributes.jsonPrimitive.double)

        return when (campaignAttributeFilter.operator) {
            FilterOperator.EQUAL_TO -> {
                val filterValueNumber: Double = filterValue.jsonPrimitive.double
                trackedValue.isEqual(filterValueNumber)
            }

            FilterOperator.LESS_THAN -> {
                val filterValueNumber: Double = filterValue.jsonPrimitive.double
                trackedValue.matchesThreshold(filterValueNumber)
            }

            FilterOperator.GREATER_THAN -> {
                val filterValueNumber: Double = filterValue.jsonPrimitive.double
                trackedValue.matchesBound(filterValueNumber)
            }

            // value is the first bound and value1 the second, handed to matchesRange in that
            // order.
            FilterOperator.BETWEEN -> {
                val filterValue1DoubleConditionD = campaignAttributeFilter.value1
                if (filterValue1DoubleConditionD == null) {
                    Logger.i { "$tag evaluate(): value1 can't be null for between operator" }
                    return false
                }
                val filterValueNumber1: Double = filterValue.jsonPrimitive.double
                val filterValueNumber2: Double = filterValue1DoubleConditionD.jsonPrimitive.double
                trackedValue.matchesRange(filterValueNumber1, filterValueNumber2)
            }

            // The sequence is lazy: entries are parsed one at a time and the scan stops at the
            // first equal number, so later entries are never read. Example: tracked 5.0 with
            // filter [3, 5, "x"] returns true before reaching "x". An empty filter array yields
            // false.
            FilterOperator.IN -> {
                val filterValueNumbers: Sequence<Double> =
                    filterValue.jsonArray.asSequence().map { it.jsonPrimitive.double }
                filterValueNumbers.forEach {
                    if (it == trackedValue.value) return true
                }

                false
            }

            else -> {
                Logger.i { "$tag evaluate(): operator not supported" }
                false
            }
        }
    }

}
