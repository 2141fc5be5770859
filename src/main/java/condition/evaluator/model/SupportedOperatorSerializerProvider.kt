/*
 * Supplies the SupportedOperator serializer by calling the internal enum factory, which the
 * file-level suppression makes reachable; the first argument becomes the descriptor's serial name.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package condition.evaluator.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

// Builds the enum serializer that maps each entry to its wire name.
internal object SupportedOperatorSerializerProvider: () -> KSerializer<SupportedOperator> {

	/**
	 * Each of the nineteen wire names belongs to the entry at the same index of values(), so the
	 * lists must stay in declaration order; every entry gets a null annotation slot.
	 */
	override fun invoke(): KSerializer<SupportedOperator> = createAnnotatedEnumSerializer(
		"com.moengage.condition.evaluator.internal.model.SupportedOperator",
		SupportedOperator.values(),
		arrayOf(
			"is",
			"lessThan",
			"greaterThan",
			"between",
			"in",
			"exists",
			"contains",
			"containsInTheFollowing",
			"startsWith",
			"startsWithInTheFollowing",
			"endsWith",
			"endsWithInTheFollowing",
			"inTheLast",
			"inTheNext",
			"after",
			"before",
			"on",
			"today",
			"empty",
		),
		arrayOf(
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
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
