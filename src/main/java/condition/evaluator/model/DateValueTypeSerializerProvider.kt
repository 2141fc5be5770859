@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package condition.evaluator.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

// Builds the enum serializer that maps each entry to its wire name.
internal object DateValueTypeSerializerProvider: () -> KSerializer<DateValueType> {

	/**
	 * Names match entries by position in values(); a new entry needs a name and a null annotation
	 * slot here.
	 */
	override fun invoke(): KSerializer<DateValueType> = createAnnotatedEnumSerializer(
		"com.moengage.condition.evaluator.internal.model.DateValueType",
		DateValueType.values(),
		arrayOf(
			"relative_past",
			"relative_future",
			"absolute",
		),
		arrayOf(
			null,
			null,
			null,
		),
		null,
	)
}
