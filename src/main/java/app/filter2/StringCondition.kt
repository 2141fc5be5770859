package app.filter2

import cc.normalizeCase

/**
 * Условие над строковым значением.
 *
 * Реализует методы сравнения:
 * - равно
 * - начинается-с
 * - заканчивается-как
 * - содержит
 */
class StringCondition(
    private val value: String,
    /**
     * Указывает, чувствительно ли значение к регистру.
     */
    private val isCaseSensitive: Boolean,
) : FilterCondition<String> {

    /**
     * Возвращает значение строки, приведённое с учётом [isCaseSensitive].
     */
    override fun getValue(): String {
        // Every comparison below uses this normalized result, not the raw value.
        return value.normalizeCase(isCaseSensitive)
    }

    /**
     * Возвращает необработанное значение строки.
     * Используйте с осторожностью; это значение может не совпадать с тем, что возвращает [getValue].
     */
    fun getRawValue(): String {
        return value
    }

    /**
     * Возвращает `true`, если тип данных должен быть чувствительным к регистру.
     */
    fun isCaseSensitive(): Boolean = isCaseSensitive

    /**
     * Проверяет, соответствует ли фильтр по равенству.
     * Этот метод возвращает `true`, если значение равно ожидаемому.
     */
    override fun isEqual(expected: String): Boolean {
        val normalizedExcluded = expected
        // expected is compared as given. Only the stored value goes through normalizeCase, so
        // callers must pass expected already in the same form.
        return getValue() == normalizedExcluded
    }

    /**
     * Проверяет, содержит ли значение строку [expected].
     *
     * @param expected Значение для поиска.
     */
    fun contains(expected: String): Boolean {
        val searchedValue = expected
        // As in isEqual, expected is not normalized.
        return getValue().contains(searchedValue)
    }

    /**
     * Проверяет, начинается ли значение со строки [expected].
     *
     * @param expected Начальная строка для фильтра.
     */
    fun startsWith(expected: String): Boolean {
        val startValue = expected
        // As in isEqual, expected is not normalized.
        return getValue().startsWith(startValue)
    }

    /**
     * Проверяет, заканчивается ли значение строкой [expected].
     *
     * @param expected Конечная строка для фильтра.
     */
    fun endsWith(expected: String): Boolean {
        val endValue = expected
        // As in isEqual, expected is not normalized.
        return getValue().endsWith(endValue)
    }

    /**
     * Создает новый [StringCondition] с обновленными полями.
     * Позволяет создавать модифицированные копии исходных значений,
     * назначая новые значения только тем полям, которые вы хотите обновить.
     */
    fun copyWith(
        value: String = this.value,
        caseSensitive: Boolean = this.isCaseSensitive,
    ): StringCondition {
        // A new instance is returned, and this one is left unchanged.
        return StringCondition(value, caseSensitive)
    }

    /**
     * Сравнивает необработанное значение и признак чувствительности к регистру.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringCondition) return false
        // Equality uses the raw value, so two conditions whose getValue results are equal can
        // still be unequal.
        if (value != other.value) return false
        if (isCaseSensitive != other.isCaseSensitive) return false
        return true
    }

    /**
     * Хеш-код из необработанного значения и признака чувствительности к регистру.
     */
    override fun hashCode(): Int {
        // The hash is built from the same two fields as equals, so equal objects have equal hash
        // codes.
        var result = value.hashCode()
        result = 31 * result + isCaseSensitive.hashCode()
        return result
    }

    /**
     * Строковое представление с необработанным значением и признаком чувствительности к регистру.
     */
    override fun toString(): String {
        return "StringDataType(value=$value, isCaseSensitive=$isCaseSensitive)"
    }
}
