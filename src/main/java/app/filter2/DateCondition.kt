package app.filter2

import condition.evaluator.model.DateValueType
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Условие над значением даты.
 *
 * @param value Значение даты в текстовом формате либо число единиц смещения для PAST/FUTURE.
 * @param type Тип значения даты.
 * @param currentTime Момент времени, относительно которого вычисляется смещение.
 */
class DateCondition(
    val value: String,
    val type: DateValueType,
    val currentTime: Instant = Clock.System.now(),
) : FilterCondition<LocalDateTime> {
    /**
     * Проверяет, совпадает ли дата [expected] с данной датой на уровне дня.
     *
     * @param expected Ожидаемое значение даты.
     * @return `true`, если день даты совпадает, иначе `false`.
     */
    fun hasSameTimeAs(expected: LocalDateTime): Boolean {
        // Only the date parts are compared, so different times on the same day match.
        return getValue().date == expected.date
    }

    /**
     * Проверяет, находится ли дата в диапазоне от [lowerRange] до [upperRange].
     *
     * @param lowerRange Нижняя граница диапазона (включительно).
     * @param upperRange Верхняя граница диапазона (не включительно).
     * @return `true`, если дата в диапазоне, иначе `false`.
     */
    fun isInRange(lowerRange: LocalDateTime, upperRange: LocalDateTime): Boolean {
        // The lower bound matches on the same day even though isAfter is strict, and the upper
        // bound is exclusive. With a lower bound on the 10th and an upper bound on the 12th, the
        // 10th and 11th match but the 12th does not.
        return hasSameTimeAs(lowerRange) || (isAfter(lowerRange) && isBefore(upperRange))
    }

    /**
     * Проверяет, равна ли дата [expected] данной дате.
     *
     * @param expected Ожидаемое значение даты.
     * @return `true`, если даты равны, иначе `false`.
     */
    override fun isEqual(expected: LocalDateTime): Boolean {
        // Unlike hasSameTimeAs, this compares the whole value, so the same day at different times
        // is not equal.
        return getValue().compareTo(expected) == 0
    }

    /**
     * Проверяет, находится ли данная дата после [lowerRange].
     *
     * @param lowerRange Дата для сравнения.
     * @return `true`, если дата после [lowerRange], иначе `false`.
     */
    infix fun isAfter(lowerRange: LocalDateTime): Boolean {
        return getValue().date.compareTo(lowerRange.date) > 0
    }

    /**
     * Проверяет, находится ли данная дата перед [upperRange].
     *
     * @param upperRange Дата для сравнения.
     * @return `true`, если дата до [upperRange], иначе `false`.
     */
    infix fun isBefore(upperRange: LocalDateTime): Boolean {
        return getValue().date.compareTo(upperRange.date) < 0
    }

    /**
     * Возвращает значение даты в зависимости от типа: для PAST и FUTURE — смещение
     * на [value] единиц назад или вперёд от [currentTime], для ABSOLUTE — разобранное [value].
     */
    override fun getValue(): LocalDateTime = when (type) {
        // value is parsed on every call, and a non-integer text throws NumberFormatException. The
        // offset counts from currentTime, which by default is taken at construction, not at the
        // moment of the call.
        DateValueType.PAST ->
            currentTime
                .minus(value.toInt(), DateTimeUnit.DAY, TimeZone.currentSystemDefault())
                .toLocalDateTime(TimeZone.currentSystemDefault())

        DateValueType.FUTURE ->
            currentTime
                .plus(value.toInt(), DateTimeUnit.DAY, TimeZone.currentSystemDefault())
                .toLocalDateTime(TimeZone.currentSystemDefault())

        // value must be in a format Instant.parse accepts, and it is parsed again on every call.
        DateValueType.ABSOLUTE ->
            Instant
                .parse(value)
                .toLocalDateTime(TimeZone.currentSystemDefault())
    }
}
