package app.time;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * The clock of the time conditions: now in a time zone, and now in UTC.
 */
public class TimeHelper {
    public ZonedDateTime getCurrentZonedDateTime(TimeZone timeZone) {
        return ZonedDateTime.now(timeZone.toZoneId());
    }

    public LocalDateTime getCurrentLocalDateTime() {
        return LocalDateTime.now(ZoneOffset.UTC);
    }
}
