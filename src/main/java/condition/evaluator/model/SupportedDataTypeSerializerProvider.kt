/*
 * Gives the serializer for SupportedDataType, reaching the internal kotlinx.serialization enum
 * factory through the file-level suppression of visibility errors.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package condition.evaluator.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

// Builds the enum serializer that maps each entry to its wire name.
internal object SupportedDataTypeSerializerProvider: () -> KSerializer<SupportedDataType> {

	/**
	 * Names pair with values() by position, so the third declared entry is written as "bool";
	 * reordering the entries remaps them.
	 */
	override fun invoke(): KSerializer<SupportedDataType> = createAnnotatedEnumSerializer(
		"com.moengage.condition.evaluator.internal.model.SupportedDataType",
		SupportedDataType.values(),
		arrayOf(
			"string",
			"double",
			"bool",
			"datetime",
			"array_string",
			"array_double",
		),
		arrayOf(
			null,
			null,
			null,
			null,
			null,
			null,
		),
		null,
	)
}
