/*
 * Tests an array of tracked strings against a campaign string filter, combining per-element
 * results under an array filter type. The filter's caseSensitive flag is applied on both sides:
 * filter strings go through normalizeCase (imported as format), and each tracked string is wrapped
 * in StringCondition with the same flag. Single-value operators go to StringListCondition, while
 * IN is worked out inline with early returns.
 */
package app.campaign.condition

import app.filter2.StringListCondition
import app.filter2.StringCondition
import condition.evaluator.model.ArrayFilterType
import condition.evaluator.model.AttributeFilter
import condition.evaluator.model.SupportedOperator as FilterOperator
import cc.normalizeCase as format
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import logging.Logger

internal class StringArrayEvaluator : ConditionEvaluator {
    private val tag = "ConditionEvaluator_StringArrayEvaluator"

    override fun evaluate(
        campaignAttributeFilter: AttributeFilter,
        trackedEventAttributes: JsonElement
    ): Boolean {
        Logger.i { "$tag evaluate(): $trackedEventAttributes" }

        val filterValue = campaignAttributeFilter.value

        // A missing caseSensitive is treated like a missing value, so either one makes every
        // operator except EXISTS fail.
        if (filterValue == null || campaignAttributeFilter.caseSensitive == null) {
            Logger.i { "$tag evaluate(): filter value or caseSensitive or arrayFilterType is null" }
            return campaignAttributeFilter.operator == FilterOperator.EXISTS
        }

        // Negated filters fall back to ANY_OF
        val arrayFilterType = campaignAttributeFilter.arrayFilterType?.let { arrayFilterType ->
            if (campaignAttributeFilter.negate) {
                return@let ArrayFilterType.ANY_OF
            }

            arrayFilterType
        } ?: ArrayFilterType.ANY_OF
        // Every tracked element must be a JSON primitive; jsonArray and jsonPrimitive throw on
        // other shapes.
        val trackedValueStringD =
            trackedEventAttributes.jsonArray.map {
                StringCondition(it.jsonPrimitive.content , campaignAttributeFilter.caseSensitive)
            }
        val trackedValue =
            StringListCondition(trackedValueStringD)
        // This is checked before the switch, so an empty tracked array fails every operator.
        // Without it, ALL_OF under IN would reach the final return and pass.
        if (trackedValue.values.isEmpty()) {
            Logger.i { "$tag evaluate(): tracked value is empty" }
            return false
        }
        // EXISTS is not a branch here, so with a value present it returns false as unsupported.
        return when (campaignAttributeFilter.operator) {
            FilterOperator.EQUAL_TO -> {
                val filterValueString: String = filterValue.jsonPrimitive.content
                    .format(campaignAttributeFilter.caseSensitive)
                trackedValue.matchesEqualTo(filterValueString, arrayFilterType)
            }

            FilterOperator.CONTAINS -> {
                val filterValueString: String = filterValue.jsonPrimitive.content
                    .format(campaignAttributeFilter.caseSensitive)
                trackedValue.matchesContains(filterValueString, arrayFilterType)
            }

            FilterOperator.STARTS_WITH -> {
                val filterValueString: String = filterValue.jsonPrimitive.content
                    .format(campaignAttributeFilter.caseSensitive)
                trackedValue.matchesStartsWith(filterValueString, arrayFilterType)
            }

            FilterOperator.ENDS_WITH -> {
                val filterValueString: String = filterValue.jsonPrimitive.content
                    .format(campaignAttributeFilter.caseSensitive)
                trackedValue.matchesEndsWith(filterValueString, arrayFilterType)
            }

            // Each tracked element's getValue() is matched by exact equality against the
            // normalized filter list. Example: tracked ["red", "blue"] and filter ["blue"]: ANY_OF
            // returns true at "blue", while ALL_OF returns false at "red". When the loop finishes,
            // ALL_OF passes and ANY_OF fails; any other type never returns early and ends false.
            FilterOperator.IN -> {
                val filterValueStrings: List<String> =
                    filterValue.jsonArray.map { it.jsonPrimitive.content.format(campaignAttributeFilter.caseSensitive) }

                trackedValue.values.forEach { value ->
                    val isContained= filterValueStrings.contains(value.getValue())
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
