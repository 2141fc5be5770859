@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package condition.evaluator.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

// Builds the enum serializer that maps each entry to its wire name.
internal object ArrayFilterTypeSerializerProvider: () -> KSerializer<ArrayFilterType> {

	/**
	 * Wire names pair with values() by index, so reordering the enum or this list silently swaps
	 * names.
	 */
	override fun invoke(): KSerializer<ArrayFilterType> = createAnnotatedEnumSerializer(
		"com.moengage.condition.evaluator.internal.model.ArrayFilterType",
		ArrayFilterType.values(),
		arrayOf(
			"any_of",
			"all_of",
		),
		arrayOf(
			null,
			null,
		),
		null,
	)
}
