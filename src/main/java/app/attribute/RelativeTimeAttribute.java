/*
 * A time-condition value that subclasses turn into a concrete time through resolve and resolveNow.
 * resolveStored reads the stored value as a UTC LocalDateTime, from epoch millis or an ISO string.
 * adjustDateTime then shifts a UTC time into the attribute's zone, or the device default when none
 * is set.
 */
package app.attribute;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * A time condition value: absolute, or relative to now ("relative_past", "relative_future").
 * Stored values are epoch milliseconds or ISO date-times in UTC; adjustDateTime moves a UTC
 * date-time into the attribute's time zone.
 */
public abstract class RelativeTimeAttribute {
    public Object value;
    public String valueType;
    public String operator;
    public TimeZone timeZone;
    /**
     * False unless the five-argument constructor passes a value.
     */
    public Boolean mapCyclicValuesToPositiveDomain = false;

    public RelativeTimeAttribute(Object value, String valueType, String operator, TimeZone timeZone) {
        this.value = value;
        this.valueType = valueType;
        this.operator = operator;
        this.timeZone = timeZone;
    }

    public RelativeTimeAttribute(Object value, String valueType, String operator, TimeZone timeZone, Boolean mapCyclicValuesToPositiveDomain) {
        this(value, valueType, operator, timeZone);
        this.mapCyclicValuesToPositiveDomain = mapCyclicValuesToPositiveDomain;
    }

    public TimeZone getTimeZone() {
        // A null zone falls back to the device default, read again on each call, so a change to
        // the default takes effect.
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    public LocalDateTime adjustDateTime(LocalDateTime utcDateTime) {
        // The UTC wall time is read as an instant and shown in the target zone: 12:00 UTC with a
        // UTC+2 zone gives 14:00.
        return utcDateTime.atZone(ZoneOffset.UTC).withZoneSameInstant(getTimeZone().toZoneId()).toLocalDateTime();
    }

    public abstract Object resolve();

    public abstract Object resolveNow();

    public Object resolveStored() {
        // Numbers count as epoch milliseconds in UTC: 3600000 gives 01:00 on the epoch's first
        // day.
        if (value instanceof Number) {
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(((Number) value).longValue()), ZoneOffset.UTC);
        }
        // Anything else is parsed from its string form as an ISO local date-time. A null value
        // becomes "null", and both it and any other format throw DateTimeParseException.
        return LocalDateTime.parse(String.valueOf(value));
    }
}
