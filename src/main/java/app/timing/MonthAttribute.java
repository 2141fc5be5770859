/*
 * Resolves month condition values for the inherited relative-time attribute. isValid screens raw
 * input against 0 to 12. resolve returns absolute values as given or shifts now by months.
 * resolveNow and resolveStored read the month, 1 to 12, of the adjusted current or stored time.
 */
package app.timing;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.json.JSONArray;

public class MonthAttribute extends app.attribute.RelativeTimeAttribute {
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 12;

    public MonthAttribute(Object value, String valueType, String operator, TimeZone timeZone) {
        super(value, valueType, operator, timeZone);
    }

    /**
     * Checks a JSONArray of ints for "in" or a single Integer otherwise; an empty array passes and
     * any exception yields false. MonthDayAttribute reuses this check for the month it parses.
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
        if ("absolute".equals(valueType)) {
            return value;
        } else {
            // Relative offsets are months from now in the attribute's zone; November plus 3 gives
            // February, returned as 2, and relative_past 3 from February gives November, 11.
            ZonedDateTime now = new app.time.TimeHelper().getCurrentZonedDateTime(getTimeZone());
            ZonedDateTime
                    withMonthsApplied = "relative_past".equals(valueType) ? now.minusMonths((Integer) value) : now.plusMonths((Integer) value);
            return withMonthsApplied.getMonthValue();
        }
    }

    @Override
    public Object resolveNow() {
        return adjustDateTime(new app.time.TimeHelper().getCurrentLocalDateTime()).getMonthValue();
    }

    @Override
    public Object resolveStored() {
        return adjustDateTime((LocalDateTime) super.resolveStored()).getMonthValue();
    }


    public MonthAttribute(Object value, String valueType, String operator, TimeZone timeZone, Boolean mapCyclicValuesToPositiveDomain) {
        super(value, valueType, operator, timeZone, mapCyclicValuesToPositiveDomain);
    }
}
