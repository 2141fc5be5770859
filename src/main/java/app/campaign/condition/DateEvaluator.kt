/*
 * Compares a tracked date attribute with a campaign date filter by wrapping both sides in
 * DateCondition and handing each comparison to it. The tracked side is always parsed as ABSOLUTE,
 * while the filter's value and value1 use the filter's valueType. TODAY and the rolling windows
 * read the clock in the system default time zone, so their outcome depends on the device's zone
 * and the time of the call.
 */
package app.campaign.condition

import app.filter2.DateCondition
import condition.evaluator.model.AttributeFilter
import condition.evaluator.model.DateValueType
import condition.evaluator.model.SupportedOperator as FilterOperator
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive
import logging.Logger

internal class DateEvaluator : ConditionEvaluator {
    private val tag = "ConditionEvaluator_DateEvaluator"

    override fun evaluate(
        campaignAttributeFilter: AttributeFilter,
        trackedEventAttributes: JsonElement
    ): Boolean {
        Logger.i { "$tag evaluate(): $trackedEventAttributes" }

        // This is checked before anything else, so even EXISTS fails when valueType is missing.
        if (campaignAttributeFilter.valueType == null) {
            Logger.i { "$tag evaluate(): valueType can't be null for date type" }
            return false
        }

        // This is built before the null-value branch, so every operator, EXISTS included, needs a
        // tracked element that is a JSON primitive; jsonPrimitive throws otherwise.
        val trackedValueDateConditionD: DateCondition =
            DateCondition(trackedEventAttributes.jsonPrimitive.content, DateValueType.ABSOLUTE)

        val filterValue = campaignAttributeFilter.value
        if (filterValue == null) {
            // Without a filter value only TODAY and EXISTS can pass. EXISTS has no branch in the
            // switch below, so when a value is set it falls to the unsupported branch and returns
            // false.
            return when (campaignAttributeFilter.operator) {
                FilterOperator.TODAY -> {
                    val currentDateTime =
                        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                    trackedValueDateConditionD.hasSameTimeAs(currentDateTime)
                }

                FilterOperator.EXISTS -> {
                    true
                }

                else -> false
            }
        }

        val filterValueDateConditionD: DateCondition =
            DateCondition(filterValue.jsonPrimitive.content, campaignAttributeFilter.valueType)
        val conditionValueDateTimeValue = filterValueDateConditionD.getValue()

        return when (campaignAttributeFilter.operator) {
            FilterOperator.BEFORE -> {
                trackedValueDateConditionD.isBefore(conditionValueDateTimeValue)
            }

            FilterOperator.AFTER -> {
                trackedValueDateConditionD.isAfter(conditionValueDateTimeValue)
            }

            FilterOperator.ON -> {
                trackedValueDateConditionD.hasSameTimeAs(conditionValueDateTimeValue)
            }

            FilterOperator.BETWEEN -> {
                val value1 = campaignAttributeFilter.value1
                if (value1 == null) {
                    Logger.i { "$tag evaluate(): value1 can't be null for between operator" }
                    return false
                }

                // value is the first bound and value1 the second. Their order comes from the
                // filter, not from the dates, so reversed bounds are passed on unchanged.
                trackedValueDateConditionD.isInRange(
                    conditionValueDateTimeValue,
                    DateCondition(value1.jsonPrimitive.content, campaignAttributeFilter.valueType).getValue()
                )
            }

            // The filter value is the first bound and now the second; IN_THE_NEXT below swaps them
            // so that now comes first.
            FilterOperator.IN_THE_LAST -> {
                val currentDateTime =
                    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                trackedValueDateConditionD.isInRange(conditionValueDateTimeValue, currentDateTime)
            }

            FilterOperator.IN_THE_NEXT -> {
                val currentDateTime =
                    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                trackedValueDateConditionD.isInRange(currentDateTime, conditionValueDateTimeValue)

            }

            else -> {
                Logger.i { "$tag evaluate(): operator not supported" }
                false
            }
        }
    }
}
