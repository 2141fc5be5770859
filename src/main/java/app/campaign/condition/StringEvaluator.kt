/*
 * Evaluates a single tracked string against a campaign string filter. Both caseSensitive and value
 * must be present, otherwise only EXISTS passes. The tracked string is wrapped once in
 * StringCondition with the flag, and each filter string is normalized with normalizeCase (imported
 * as format) using the same flag before StringCondition compares them. The *_IN_THE_FOLLOWING
 * operators and IN read the filter value as an array and pass when any entry matches.
 */
package app.campaign.condition

import app.filter2.StringCondition
import condition.evaluator.model.AttributeFilter
import condition.evaluator.model.SupportedOperator as FilterOperator
import cc.normalizeCase as format
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import logging.Logger

internal class StringEvaluator : ConditionEvaluator {
    private val tag = "ConditionEvaluator_StringEvaluator"

    override fun evaluate(
        campaignAttributeFilter: AttributeFilter,
        trackedEventAttributes: JsonElement
    ): Boolean {
        Logger.i { "$tag evaluate(): $trackedEventAttributes" }

        val filterCaseSensitive = campaignAttributeFilter.caseSensitive
        val filterValue = campaignAttributeFilter.value
        if (filterCaseSensitive == null || filterValue == null) {
            Logger.i { "$tag evaluate(): caseSensitive or value is null" }
            return campaignAttributeFilter.operator == FilterOperator.EXISTS
        }

        // The tracked element must be a JSON primitive; numbers and booleans are taken by their
        // text content.
        val trackedValue = StringCondition(trackedEventAttributes.jsonPrimitive.content, filterCaseSensitive)

        return when (campaignAttributeFilter.operator) {
            FilterOperator.EQUAL_TO -> {
                val filterValueString: String = filterValue.jsonPrimitive.content
                    .format(filterCaseSensitive)
                trackedValue.isEqual(filterValueString)
            }

            FilterOperator.CONTAINS -> {
                val filterValueString: String = filterValue.jsonPrimitive.content
                    .format(filterCaseSensitive)
                trackedValue.contains(filterValueString)
            }

            FilterOperator.CONTAINS_IN_THE_FOLLOWING -> {
                val filterValueStrings = filterValue.jsonArray.asSequence().map { it.jsonPrimitive.content }
                    .map { it.format(filterCaseSensitive) }

                filterValueStrings.any { trackedValue.contains(it) }
            }

            FilterOperator.STARTS_WITH -> {
                val filterValueString: String = filterValue.jsonPrimitive.content
                    .format(filterCaseSensitive)
                trackedValue.startsWith(filterValueString)
            }

            FilterOperator.ENDS_WITH -> {
                val filterValueString: String = filterValue.jsonPrimitive.content
                    .format(filterCaseSensitive)
                trackedValue.endsWith(filterValueString)
            }


            // The sequence is lazy: entries are normalized one by one and any() stops at the first
            // hit, and an empty array gives false. Example, case-sensitive: tracked "order-123"
            // with ["inv-", "order-"] fails on the first entry and passes on the second.
            FilterOperator.STARTS_WITH_IN_THE_FOLLOWING -> {
                val filterValueStrings = filterValue.jsonArray.asSequence().map { it.jsonPrimitive.content }
                    .map { it.format(filterCaseSensitive) }

                filterValueStrings.any { trackedValue.startsWith(it) }
            }

            FilterOperator.ENDS_WITH_IN_THE_FOLLOWING -> {
                val filterValueStrings = filterValue.jsonArray.asSequence().map { it.jsonPrimitive.content }
                    .map { it.format(filterCaseSensitive) }

                filterValueStrings.any { trackedValue.endsWith(it) }
            }

            // EMPTY needs a non-null filter value and caseSensitive like every other operator, or
            // the early return fails it. A tracked value made only of whitespace counts as empty
            // because isBlank is used.
            FilterOperator.EMPTY -> {
                trackedValue.getValue().isBlank()
            }

            // Unlike CONTAINS_IN_THE_FOLLOWING, this needs the whole tracked value to equal one
            // entry, not just contain it.
            FilterOperator.IN -> {
                val filterValueStrings = filterValue.jsonArray.asSequence().map { it.jsonPrimitive.content }
                    .map { it.format(filterCaseSensitive) }

                filterValueStrings.any { trackedValue.isEqual(it) }
            }


            else -> {
                Logger.i { "$tag evaluate(): operator not supported" }
                false
            }
        }
    }

}
