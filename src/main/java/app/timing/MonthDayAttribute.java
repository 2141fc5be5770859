/*
 * Resolves month-and-day condition values into MMdd integers for the inherited relative-time
 * attribute. isValid accepts a day offset, or a string with the day in its first two characters
 * and the month in characters four and five. resolve turns either form into an MMdd number.
 * resolveNow and resolveStored do the same for the adjusted current or stored time, all through
 * formatMonthDay.
 */
package app.timing;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.TimeZone;

public class MonthDayAttribute extends app.attribute.RelativeTimeAttribute {
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 365;


    public MonthDayAttribute(Object value, String valueType, String operator, TimeZone timeZone) {
        super(value, valueType, operator, timeZone);
    }

    /**
     * The "in" operator is rejected. An Integer from 0 to 365 is a valid offset. Anything else
     * falls to the string branch, which parses "25-12" as day 25, month 12 and checks each with
     * the month and day-of-month validators; parse, length or null failures give false.
     */
    public static boolean isValid(Object value, String operator) {
        if ("in".equals(operator)) return false;
        try {
            Integer day = (Integer) value;
            return day >= MIN_VALUE && day <= MAX_VALUE;
        } catch (Exception ex) {
            try {
                Integer day = Integer.parseInt(value.toString().substring(0, 2));
                Integer month = Integer.parseInt(value.toString().substring(3, 5));
                return MonthAttribute.isValid(month, operator) && DayOfMonthAttribute.isValid(day, operator);
            } catch (NumberFormatException | StringIndexOutOfBoundsException | NullPointerException ex1) {
                return false;
            }
        }
    }

    @Override
    public Object resolve() {
        if ("absolute".equals(valueType)) {
            // Absolute values must be in that string form; "25-12" resolves to 1225.
            String date = value.toString();
            int day = Integer.parseInt(date.substring(0, 2));
            int month = Integer.parseInt(date.substring(3, 5));
            return formatMonthDay(day, month);
        } else {
            ZonedDateTime now = new app.time.TimeHelper().getCurrentZonedDateTime(getTimeZone());
            ZonedDateTime withDaysApplied;
            if("relative_past".equals(valueType)) {
                // Relative offsets are days from now in the attribute's zone; from 30 December,
                // adding 5 reaches 4 January and gives 104.
                withDaysApplied = now.minusDays((Integer) value);
            } else {
                withDaysApplied = now.plusDays((Integer) value);
            }
            return formatMonthDay(withDaysApplied.getDayOfMonth(), withDaysApplied.getMonthValue());
        }
    }

    @Override
    public Object resolveNow() {
        LocalDateTime now = adjustDateTime(new app.time.TimeHelper().getCurrentLocalDateTime());
        return formatMonthDay(now.getDayOfMonth(), now.getMonthValue());
    }

    @Override
    public Object resolveStored() {
        LocalDateTime storedDate = adjustDateTime((LocalDateTime) super.resolveStored());
        return formatMonthDay(storedDate.getDayOfMonth(), storedDate.getMonthValue());
    }

    // Combines month and day into a single MMdd integer.
    public final Object formatMonthDay(int day, int month) {
        // Two-digit padding keeps the month in the hundreds place: day 5, month 3 becomes "0305",
        // parsed as 305, so values order by calendar date within a year.
        NumberFormat nf = new DecimalFormat("00");
        return Integer.parseInt(nf.format(month) + nf.format(day));
    }


    public MonthDayAttribute(Object value, String valueType, String operator, TimeZone timeZone, Boolean mapCyclicValuesToPositiveDomain) {
        super(value, valueType, operator, timeZone, mapCyclicValuesToPositiveDomain);
    }

}
