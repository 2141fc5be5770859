package app.filter2

import condition.evaluator.model.ArrayFilterType

/**
 * Условие над списком строковых значений.
 *
 * Для ALL_OF проверка должна выполниться для всех элементов, для ANY_OF — хотя бы для одного;
 * для прочих типов фильтра результат `false`.
 *
 * @param values Список [StringCondition], содержащий фактические значения для фильтрации.
 */
class StringListCondition(
    val values: List<StringCondition>,
) : FilterCondition<List<StringCondition>> {
    override fun getValue(): List<StringCondition> = values

    /**
     * Проверяет, содержат ли строки списка подстроку [expectedValues].
     *
     * @param expectedValues Искомая подстрока.
     * @param arrayFilterType Способ объединения результатов по элементам.
     */
    fun matchesContains(expectedValues: String, arrayFilterType: ArrayFilterType) = getValue().fold(arrayFilterType == ArrayFilterType.ALL_OF) { acc, v ->
        when (arrayFilterType) {
            // The seed is true only for ALL_OF. An empty list gives true for ALL_OF and false for
            // ANY_OF, and any other type stays false. Once acc decides the result, the remaining
            // elements are not checked.
            ArrayFilterType.ALL_OF -> acc && v.contains(expectedValues)
            ArrayFilterType.ANY_OF -> acc || v.contains(expectedValues)
            else -> acc
        }
    }

    /**
     * Проверяет, заканчиваются ли строки списка на [expectedValues].
     *
     * @param expectedValues Искомое окончание.
     * @param arrayFilterType Способ объединения результатов по элементам.
     */
    fun matchesEndsWith(expectedValues: String, arrayFilterType: ArrayFilterType) = getValue().fold(arrayFilterType == ArrayFilterType.ALL_OF) { acc, v ->
        when (arrayFilterType) {
            // This uses the same seed and combining rules as matchesContains.
            ArrayFilterType.ALL_OF -> acc && v.endsWith(expectedValues)
            ArrayFilterType.ANY_OF -> acc || v.endsWith(expectedValues)
            else -> acc
        }
    }

    /**
     * Проверяет, равны ли строки списка [expectedValues].
     *
     * @param expectedValues Ожидаемая строка.
     * @param arrayFilterType Способ объединения результатов по элементам.
     */
    fun matchesEqualTo(expectedValues: String, arrayFilterType: ArrayFilterType = ArrayFilterType.ANY_OF) = getValue().fold(arrayFilterType == ArrayFilterType.ALL_OF) { acc, v ->
        when (arrayFilterType) {
            // The default type is ANY_OF, so without it the result is true if any element equals
            // expectedValues.
            ArrayFilterType.ALL_OF -> acc && v.isEqual(expectedValues)
            ArrayFilterType.ANY_OF -> acc || v.isEqual(expectedValues)
            else -> acc
        }
    }

    /**
     * Проверяет, что списки одного размера и каждое значение данного списка есть в [expected].
     *
     * @param expected Список строк для сравнения с данным списком.
     */
    override fun isEqual(expected: List<StringCondition>): Boolean {
        // The sizes must match before the membership check.
        if (values.size != expected.size) return false

        return values.all { data ->
            expected.any {
                // Normalized values from getValue are compared, not raw ones, so the case flags of
                // both lists affect the result.
                it.getValue() == data.getValue()
            }
        }
    }

    /**
     * Проверяет, начинаются ли строки списка с [expectedValues].
     *
     * @param expectedValues Искомое начало.
     * @param arrayFilterType Способ объединения результатов по элементам.
     */
    fun matchesStartsWith(expectedValues: String, arrayFilterType: ArrayFilterType) = getValue().fold(arrayFilterType == ArrayFilterType.ALL_OF) { acc, v ->
        when (arrayFilterType) {
            // This uses the same seed and combining rules as matchesContains.
            ArrayFilterType.ALL_OF -> acc && v.startsWith(expectedValues)
            ArrayFilterType.ANY_OF -> acc || v.startsWith(expectedValues)
            else -> acc
        }
    }
}
