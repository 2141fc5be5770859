/*
 * Tests an array of tracked numbers against a campaign number filter, under an array filter type
 * that decides whether any element or all elements must match. A null filter value is settled
 * first, then an empty tracked array fails, then the operator picks a NumberListCondition helper;
 * IN is worked out inline here. Every number is read with the kotlinx double accessor, which
 * throws on non-numeric content.
 */
package app.campaign.condition

import app.filter2.NumberListCondition
import app.filter2.NumberCondition
import condition.evaluator.model.ArrayFilterType
import condition.evaluator.model.AttributeFilter
import condition.evaluator.model.SupportedOperator as FilterOperator
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import logging.Logger

internal class DoubleArrayEvaluator : ConditionEvaluator {
    private val tag = "ConditionEvaluator_DoubleArrayEvaluator"

    override fun evaluate(
        campaignAttributeFilter: AttributeFilter,
        trackedEventAttributes: JsonElement
    ): Boolean {
        Logger.i { "$tag evaluate(): $trackedEventAttributes" }

        val filterValue = campaignAttributeFilter.value
        if (filterValue == null) {
            Logger.i { "$tag evaluate(): filter value or arrayFilterType is null" }
            return campaignAttributeFilter.operator == FilterOperator.EXISTS
        }

        val trackedValue = NumberListCondition(trackedEventAttributes.jsonArray.map { NumberCondition(it.jsonPrimitive.double) })
        // An empty array fails every operator. Without this check, ALL_OF under IN would reach the
        // final return and pass with nothing checked.
        if( trackedValue.getValue().isEmpty()){
            Logger.i { "$tag evaluate(): tracked value is empty" }
            return false
        }
        // Negated filters fall back to ANY_OF
        val arrayFilterType = campaignAttributeFilter.arrayFilterType?.let { arrayFilterType ->
            if (campaignAttributeFilter.negate) {
                return@let ArrayFilterType.ANY_OF
            }

            arrayFilterType
        } ?: ArrayFilterType.ANY_OF
        // A missing arrayFilterType also becomes ANY_OF. EXISTS has no branch here, so with a
        // non-null value it is reported as unsupported and returns false.
        return when (campaignAttributeFilter.operator) {
            FilterOperator.EQUAL_TO -> {
                val filterValueNumber: Double = filterValue.jsonPrimitive.double
                trackedValue.matchesValue(filterValueNumber, arrayFilterType)
            }

            FilterOperator.LESS_THAN -> {
                val filterValueNumber: Double = filterValue.jsonPrimitive.double
                trackedValue.matchesThreshold(filterValueNumber, arrayFilterType)
            }

            FilterOperator.GREATER_THAN -> {
                val filterValueNumber: Double = filterValue.jsonPrimitive.double
                trackedValue.matchesBound(filterValueNumber, arrayFilterType)
            }

            // value is the first bound and value1 the second, passed to matchesRange in filter
            // order.
            FilterOperator.BETWEEN -> {
                val filterValue1DoubleConditionD =
                    campaignAttributeFilter.value1
                if (filterValue1DoubleConditionD == null) {
                    Logger.i { "$tag evaluate(): value1 can't be null for between operator" }
                    return false
                }
                val filterValueNumber1: Double = filterValue.jsonPrimitive.double
                val filterValueNumber2: Double = filterValue1DoubleConditionD.jsonPrimitive.double
                trackedValue.matchesRange(filterValueNumber1, filterValueNumber2, arrayFilterType)
            }

            // This walks the tracked numbers in order. Under ANY_OF the first one found in the
            // filter list returns true; under ALL_OF the first one missing returns false. Example:
            // tracked [1.0, 2.0] and filter [2.0, 3.0]: ANY_OF skips 1.0 and returns true at 2.0,
            // while ALL_OF returns false at 1.0. If the loop ends, ALL_OF passes and ANY_OF fails;
            // any other type never returns early and also ends false.
            FilterOperator.IN -> {
                val filterValueNumbers: List<Double> = filterValue.jsonArray.map { it.jsonPrimitive.double }
                trackedValue.getValue().forEach { value ->
                    val isContained= filterValueNumbers.contains(value.value)
                    if (isContained) {
                        if (arrayFilterType == ArrayFilterType.ANY_OF) {
                            return true
                        }
                    } else {
                        if (arrayFilterType == ArrayFilterType.ALL_OF) {
                            return false
                        }
                    }
                }

                return arrayFilterType == ArrayFilterType.ALL_OF
            }

            else -> {
                Logger.i { "$tag evaluate(): operator not supported" }
                return false
            }
        }
    }

}
