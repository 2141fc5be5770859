package app.filter2

import condition.evaluator.model.ArrayFilterType

/**
 * Условие над списком числовых значений.
 *
 * Для ALL_OF проверка должна выполниться для всех элементов, для ANY_OF — хотя бы для одного;
 * для прочих типов фильтра результат `false`.
 *
 * @param value Список [NumberCondition], содержащий фактические значения для фильтрации.
 */
class NumberListCondition(
    private val value: List<NumberCondition>,
) : FilterCondition<List<NumberCondition>> {
    override fun getValue(): List<NumberCondition> = value

    /**
     * Проверяет, что списки одного размера и каждое число данного списка есть в [expected].
     *
     * @param expected Ожидаемый список чисел для сравнения с данным списком.
     */
    override fun isEqual(expected: List<NumberCondition>): Boolean {
        // The sizes must match before the membership check.
        if (value.size != expected.size) return false

        return value.all { data ->
            expected.any {
                // Values are compared as Double, so numbers of different types with the same value
                // match.
                it.getValue().toDouble() == data.getValue().toDouble()
            }
        }
    }

    /**
     * Применяет [NumberCondition.matchesValue] с `data` к элементам списка.
     *
     * @param data Число для проверки.
     * @param arrayFilterType Способ объединения результатов по элементам.
     */
    fun matchesValue(data: Double, arrayFilterType: ArrayFilterType): Boolean {
        // The seed is true only for ALL_OF. An empty list gives true for ALL_OF and false for
        // ANY_OF, and any other type keeps the false seed. Once acc decides the result, && and ||
        // skip the remaining element checks.
        return getValue().fold(arrayFilterType == ArrayFilterType.ALL_OF) { acc, v ->
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> acc && v.isEqual(data)
                ArrayFilterType.ANY_OF -> acc || v.isEqual(data)
                else -> acc
            }
        }
    }

    /**
     * Применяет [NumberCondition.matchesThreshold] с `data` к элементам списка.
     *
     * @param data Число для проверки.
     * @param arrayFilterType Способ объединения результатов по элементам.
     */
    fun matchesThreshold(data: Double, arrayFilterType: ArrayFilterType): Boolean {
        // This uses the same seed and combining rules as matchesValue.
        return getValue().fold(arrayFilterType == ArrayFilterType.ALL_OF) { acc, v ->
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> acc && v.matchesThreshold(data)
                ArrayFilterType.ANY_OF -> acc || v.matchesThreshold(data)
                else -> acc
            }
        }
    }

    /**
     * Применяет [NumberCondition.matchesRange] с `min` и `max` к элементам списка.
     *
     * @param min Минимальное значение диапазона.
     * @param max Максимальное значение диапазона.
     * @param arrayFilterType Способ объединения результатов по элементам.
     */
    fun matchesRange(min: Double, max: Double, arrayFilterType: ArrayFilterType): Boolean {
        // This uses the same seed and combining rules as matchesValue.
        return getValue().fold(arrayFilterType == ArrayFilterType.ALL_OF) { acc, v ->
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> acc && v.matchesRange(min, max)
                ArrayFilterType.ANY_OF -> acc || v.matchesRange(min, max)
                else -> acc
            }
        }
    }

    /**
     * Применяет [NumberCondition.matchesBound] с `threshold` к элементам списка.
     *
     * @param threshold Пороговое значение.
     * @param arrayFilterType Способ объединения результатов по элементам.
     */
    fun matchesBound(threshold: Double, arrayFilterType: ArrayFilterType): Boolean {
        // This uses the same seed and combining rules as matchesValue.
        return getValue().fold(arrayFilterType == ArrayFilterType.ALL_OF) { acc, v ->
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> acc && v.matchesBound(threshold)
                ArrayFilterType.ANY_OF -> acc || v.matchesBound(threshold)
                else -> acc
            }
        }
    }
}
