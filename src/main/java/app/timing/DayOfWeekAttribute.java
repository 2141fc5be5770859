/*
 * Resolves day-of-week condition values to ISO numbers, 1 for Monday to 7 for Sunday, on top of
 * the inherited relative-time attribute. isValid screens raw values. resolve maps configured days
 * through normalizeDay or counts days from now. resolveNow and resolveStored take the day of week
 * of the current or stored time after the inherited adjustDateTime.
 */
package app.timing;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.json.JSONArray;

public class DayOfWeekAttribute extends app.attribute.RelativeTimeAttribute {
    public static final int DAYS_IN_WEEK = 7;
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 7;

    public DayOfWeekAttribute(Object value, String valueType, String operator, TimeZone timeZone) {
        super(value, valueType, operator, timeZone);
    }

    /**
     * Applies the same 0 to 7 bounds check to an "in" JSONArray or to a single Integer; an empty
     * array passes and any thrown exception gives false.
     */
    public static boolean isValid(Object value, String operator) {
        try {
            boolean res = MIN_VALUE <= MAX_VALUE;
            if ("in".equals(operator)) {
                JSONArray jsonArray = ((JSONArray) value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    int a = jsonArray.getInt(i);
                    res = res && a >= MIN_VALUE && a <= MAX_VALUE;
                }
            } else {
                Integer day = (Integer) value;
                res = (day >= MIN_VALUE && day <= MAX_VALUE);
            }
            return res;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * SneakyThrows lets the JSONException that getInt may throw escape without a throws clause.
     */
    @Override
    @SneakyThrows
    public Object resolve() {
        if ("absolute".equals(valueType)) {
            // For "in", each element is normalized at the same index, so [0, 3] becomes [7, 3].
            if ("in".equals(operator)) {
                JSONArray jsonArray = ((JSONArray) value);
                JSONArray dayOfWeekArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Integer day = jsonArray.getInt(i);
                    dayOfWeekArray.put(i, normalizeDay(day));
                }
                return dayOfWeekArray;
            } else {
                Integer day = (Integer) value;
                return normalizeDay(day);
            }
        } else {
            ZonedDateTime now = new app.time.TimeHelper().getCurrentZonedDateTime(getTimeZone());
            ZonedDateTime withDaysApplied;
            // Relative offsets count days from now in the attribute's zone; from a Wednesday,
            // relative_past 3 lands on Sunday and returns 7.
            if ("relative_past".equals(valueType)) {
                withDaysApplied = now.minusDays((Integer) value);
            } else {
                withDaysApplied = now.plusDays((Integer) value);
            }
            return withDaysApplied.getDayOfWeek().getValue();
        }
    }

    @Override
    public Object resolveNow() {
        return adjustDateTime(new app.time.TimeHelper().getCurrentLocalDateTime()).getDayOfWeek().getValue();
    }

    @Override
    public Object resolveStored() {
        return adjustDateTime((LocalDateTime) super.resolveStored()).getDayOfWeek().getValue();
    }

    // Day 0 is treated as the last day of the week.
    public final int normalizeDay(Integer inputDay) {
        // java.time numbers Sunday as 7, so mapping 0 to 7 lets both input styles match the values
        // resolve returns; a null inputDay fails on unboxing.
        if (inputDay == 0)
            return DAYS_IN_WEEK;
        else
            return inputDay;
    }

    public DayOfWeekAttribute(Object value, String valueType, String operator, TimeZone timeZone, Boolean mapCyclicValuesToPositiveDomain) {
        super(value, valueType, operator, timeZone, mapCyclicValuesToPositiveDomain);
    }
}
