/*
 * Checks how the timing attributes turn a value into an hour, month or weekday number in a given
 * zone. A stored epoch moment is shifted into Kolkata before the field is read, a relative value
 * counts back from the current hour, and day 0 comes out as 7.
 */
package engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.timing.DayOfWeekAttribute;
import app.timing.HourAttribute;
import app.timing.MonthAttribute;

/** Time conditions: stored UTC moments read in the user's zone, relative offsets, value checks. */
@RunWith(RobolectricTestRunner.class)
public class TimeAttributesTest {
    static final TimeZone KOLKATA = TimeZone.getTimeZone("Asia/Kolkata");

    @Test
    public void storedMomentsAreReadInTheAttributesZone() {
        // The instant is built from a UTC string, so the expected fields depend only on the
        // attribute's zone and not on the machine's default zone.
        long tenUtc = ZonedDateTime.parse("2024-01-31T20:00:00Z").toInstant().toEpochMilli();
        // 20:00 UTC is 01:30 the next day in Kolkata: February, a Thursday.
        assertEquals(1, new HourAttribute(tenUtc, "absolute", "eq", KOLKATA).resolveStored());
        assertEquals(2, new MonthAttribute(tenUtc, "absolute", "eq", KOLKATA).resolveStored());
        assertEquals(4, new DayOfWeekAttribute(tenUtc, "absolute", "eq", KOLKATA).resolveStored());
    }

    @Test
    public void relativeAndAbsoluteValues() throws Exception {
        int hourNow = ZonedDateTime.now(KOLKATA.toZoneId()).getHour();
        // This is three hours back from now, wrapped into 0..23. Adding 21 rather than subtracting
        // 3 keeps the sum non-negative, so hourNow 1 gives 22.
        assertEquals((hourNow + 21) % 24, new HourAttribute(3, "relative_past", "eq", KOLKATA).resolve());
        assertEquals(7, new DayOfWeekAttribute(0, "absolute", "eq", KOLKATA).resolve());
        // An "in" array is resolved element by element, so only the 0 is rewritten to 7.
        assertEquals("[7,2]", new DayOfWeekAttribute(new JSONArray("[0,2]"), "absolute", "in", KOLKATA).resolve().toString());
        assertTrue(HourAttribute.isValid(new JSONArray("[0,23]"), "in"));
        // Hours run 0..23, so 24 fails. "today" is not accepted as an operator for a plain hour.
        assertFalse(HourAttribute.isValid(24, "eq"));
        assertFalse(HourAttribute.isValid(5, "today"));
    }
}
