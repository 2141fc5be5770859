/*
 * Resolves hour-of-day condition values, 0 to 23, for the inherited relative-time attribute.
 * isValid screens raw input, and resolve turns configured or relative hours into an hour.
 * resolveNow and resolveStored read the hour of the adjusted current or stored time.
 */
package app.timing;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.json.JSONArray;

public class HourAttribute extends app.attribute.RelativeTimeAttribute {
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 23;

    public HourAttribute(Object value, String valueType, String operator, TimeZone timeZone) {
        super(value, valueType, operator, timeZone);
    }

    public static boolean isValid(Object value, String operator) {
        // The "today" operator is rejected outright for hours.
        if ("today".equals(operator)) return false;
        try {
            // res starts false but is set true before the "in" loop, so an empty array passes;
            // exceptions from casts or getInt give false.
            boolean res = false;
            if ("in".equals(operator)) {
                JSONArray jsonArray = ((JSONArray) value);
                res = true;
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
            // Shifts now by value hours in the attribute's zone; 22:00 plus 3 gives 1, since only
            // the hour of the next day is kept.
            ZonedDateTime now = new app.time.TimeHelper().getCurrentZonedDateTime(getTimeZone());
            ZonedDateTime
                    withHoursApplied = "relative_past".equals(valueType) ? now.minusHours((Integer) value) : now.plusHours((Integer) value);
            return withHoursApplied.getHour();
        }
    }

    @Override
    public Object resolveNow() {
        return adjustDateTime(new app.time.TimeHelper().getCurrentLocalDateTime()).getHour();
    }

    @Override
    public Object resolveStored() {
        return adjustDateTime((LocalDateTime) super.resolveStored()).getHour();
    }


    public HourAttribute(Object value, String valueType, String operator, TimeZone timeZone, Boolean mapCyclicValuesToPositiveDomain) {
        super(value, valueType, operator, timeZone, mapCyclicValuesToPositiveDomain);
    }
}
