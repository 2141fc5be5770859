/*
 * Turns a day-of-month condition value into a number to compare, building on the inherited
 * relative-time attribute. The static isValid screens raw values before use. resolve converts the
 * configured value. resolveNow and resolveStored pass the current or stored time through the
 * inherited adjustDateTime and keep only its day of month.
 */
package app.timing;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.json.JSONArray;

public class DayOfMonthAttribute extends app.attribute.RelativeTimeAttribute {
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 31;

    public DayOfMonthAttribute(Object value, String valueType, String operator, TimeZone timeZone) {
        super(value, valueType, operator, timeZone);
    }

    /**
     * Accepts a JSONArray of ints for the "in" operator and a single Integer otherwise, each from
     * 0 to 31 inclusive; an empty array passes, and any cast, JSON or unboxing exception yields
     * false.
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

    @Override
    public Object resolve() {
        // Absolute values are returned unchanged. Otherwise value is a day offset from now in the
        // attribute's zone: on 30 March, relative_past 5 gives 25, and any other type adds 5 days,
        // reaching 4 April and giving 4.
        if ("absolute".equals(valueType)) {
            return value;
        } else {
            ZonedDateTime now = new app.time.TimeHelper().getCurrentZonedDateTime(getTimeZone());
            ZonedDateTime withDaysApplied;
            if("relative_past".equals(valueType)) {
                withDaysApplied = now.minusDays((Integer) value);
            } else {
                withDaysApplied = now.plusDays((Integer) value);
            }
            return withDaysApplied.getDayOfMonth();
        }
    }

    @Override
    public Object resolveNow() {
         return adjustDateTime(new app.time.TimeHelper().getCurrentLocalDateTime()).getDayOfMonth();
    }

    @Override
    public Object resolveStored() {
        return adjustDateTime((LocalDateTime) super.resolveStored()).getDayOfMonth();
    }

    public DayOfMonthAttribute(Object value, String valueType, String operator, TimeZone timeZone, Boolean mapCyclicValuesToPositiveDomain) {
        super(value, valueType, operator, timeZone, mapCyclicValuesToPositiveDomain);
    }
}
