/*
 * Holds one attribute condition decoded from JSON, mapping snake_case keys to fields and keeping
 * value and value1 as raw JsonElement trees.
 */
package condition.evaluator.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Fields have no defaults, so under default Json settings each key must appear, even when its
 * value is null.
 */
@Serializable
@SerialName("com.moengage.condition.evaluator.internal.model.AttributeFilter")
internal data class AttributeFilter(
	val name: String,
	val negate: Boolean,
	@SerialName("case_sensitive")
	val caseSensitive: Boolean?,
	val value: JsonElement?,
	val value1: JsonElement?,
	@SerialName("value_type")
	val valueType: DateValueType?,
	val operator: SupportedOperator,
	@SerialName("data_type")
	val dataType: SupportedDataType?,
	@SerialName("array_filter_type")
	val arrayFilterType: ArrayFilterType?,
)
