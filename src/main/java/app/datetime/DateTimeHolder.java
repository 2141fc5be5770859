/*
 * Wraps a mutable LocalDateTime that defaults to the moment of construction and turns it into a
 * ZonedDateTime for a given TimeZone.
 */
package app.datetime;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * Holds a local date and time, set to the current moment unless given explicitly.
 */
public class DateTimeHolder {

    public LocalDateTime dateTime;

    public DateTimeHolder(){
        this.dateTime = LocalDateTime.now();
    }

    public LocalDateTime getDateTime(){
        return dateTime;
    }

    public void setDateTime(LocalDateTime dateTime){
        this.dateTime = dateTime;
    }
    /**
     * LocalDateTime.of takes a 1-based month and throws DateTimeException for values out of range,
     * such as month 13 or day 30 in February.
     */
    public DateTimeHolder(int year, int month, int dayOfMonth, int hour, int minute, int second){
        this.dateTime = LocalDateTime.of(year,month, dayOfMonth, hour, minute, second);
    }

    /**
     * For a local time that falls in a daylight-saving gap, atZone moves it later by the length of
     * the gap.
     */
    public ZonedDateTime toZonedDateTime(TimeZone timeZone){
        ZoneId zoneId = timeZone.toZoneId();
        return dateTime.atZone(zoneId);
    }
}
