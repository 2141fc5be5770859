/*
 * Converts between FILETIME-style tick counts (100 ns units since 1601-01-01), Unix-epoch
 * milliseconds, Instant, Date and NIO FileTime, and shifts FileTime values by durations. Tick
 * conversions run through BigDecimal so that scaling and the epoch offset cannot overflow partway
 * through. millisToTicks clamps to the long range, while instantToTicks and decimalToInstant throw
 * ArithmeticException through longValueExact when a value does not fit. The Date and FileTime
 * mappers pass null through as null, and a null FileTime counts as zero epoch seconds.
 */
package app.time;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import java.nio.file.Files;

public final class FileTimes {
    // Negated distance from 1601-01-01 to the Unix epoch, in 100 ns ticks.
    public static final long EPOCH_OFFSET_TICKS = -116444736000000000L;
    /**
     * Upper and lower bounds that millisToTicks clamps against.
     */
    public static final BigDecimal MAX_DECIMAL = BigDecimal.valueOf(Long.MAX_VALUE);
    public static final BigDecimal MIN_DECIMAL = BigDecimal.valueOf(Long.MIN_VALUE);
    public static final long TICKS_PER_UNIT = 100;
    /**
     * 1,000,000,000 ns divided by 100 gives 10,000,000 ticks per second.
     */
    public static final long TICKS_PER_SECOND = TimeUnit.SECONDS.toNanos(1) / TICKS_PER_UNIT;
    /**
     * 1,000,000 ns divided by 100 gives 10,000 ticks per millisecond.
     */
    public static final long TICKS_PER_MILLI = TimeUnit.MILLISECONDS.toNanos(1) / TICKS_PER_UNIT;

    public static final BigDecimal TICKS_PER_UNIT_DECIMAL = BigDecimal.valueOf(TICKS_PER_UNIT);
    public static final BigDecimal TICKS_PER_SECOND_DECIMAL = BigDecimal.valueOf(TICKS_PER_SECOND);
    public static final BigDecimal TICKS_PER_MILLI_DECIMAL = BigDecimal.valueOf(TICKS_PER_MILLI);
    public static final BigDecimal EPOCH_OFFSET_DECIMAL = BigDecimal.valueOf(EPOCH_OFFSET_TICKS);

    /**
     * Precision 0 requests an unlimited-precision result.
     */
    public static final MathContext ROUND_FLOOR_CONTEXT = new MathContext(0, RoundingMode.FLOOR);
    public static final FileTime UNIX_EPOCH = FileTime.from(Instant.EPOCH);

    public static FileTime fileTimeFromSeconds(final long seconds) {
        return FileTime.from(seconds, TimeUnit.SECONDS);
    }

    /**
     * The check is inclusive: 2147483647 passes and 2147483648 fails.
     */
    public static boolean isInt32Range(final long epochSecond) {
        return Integer.MIN_VALUE <= epochSecond && epochSecond <= Integer.MAX_VALUE;
    }

    /**
     * A null FileTime maps to 0 seconds, so it counts as fitting.
     */
    public static boolean fitsInt32(final FileTime fileTime) {
        return isInt32Range(fileTimeToEpochSeconds(fileTime));
    }

    public static FileTime subtractMillis(final FileTime fileTime, final long millisToSubtract) {
        // Arithmetic on Instant throws DateTimeException or ArithmeticException if the result
        // leaves the range Instant supports.
        return FileTime.from(fileTime.toInstant().minusMillis(millisToSubtract));
    }

    public static FileTime subtractNanos(final FileTime fileTime, final long nanosToSubtract) {
        return FileTime.from(fileTime.toInstant().minusNanos(nanosToSubtract));
    }


    public static FileTime subtractSeconds(final FileTime fileTime, final long secondsToSubtract) {
        return FileTime.from(fileTime.toInstant().minusSeconds(secondsToSubtract));
    }

    public static FileTime nowFileTime() {
        return FileTime.from(Instant.now());
    }

    /**
     * Any sub-millisecond part is dropped when the value becomes a Date.
     */
    public static Date ticksToDate(final long ticks) {
        return decimalToDate(BigDecimal.valueOf(ticks));
    }

    /**
     * Converts ticks to FILETIME instant.
     *
     * @param ticks 100 ns ticks since 1601-01-01
     */
    public static FileTime ticksToFileTime(final long ticks) {
        return FileTime.from(ticksToInstant(ticks));
    }

    /**
     * Converts ticks to FILETIME instant.
     * FileTime ticks consist of 1 second = 10 000 000 units.
     *
     * @param ticks 100 ns ticks since 1601-01-01
     */
    public static Instant ticksToInstant(final long ticks) {
        return decimalToInstant(BigDecimal.valueOf(ticks));
    }

    public static Instant decimalToInstant(final BigDecimal decimal) {
        // The negative offset moves the base from 1601 to 1970, so 116444736000000000 ticks become
        // 0, which is the Unix epoch.
        final BigDecimal instantTicks = decimal.add(EPOCH_OFFSET_DECIMAL);
        // The quotient is truncated toward zero, so times before 1970 leave a negative remainder.
        // For example, -15,000,000 ticks give -1 second and -5,000,000 ticks.
        final BigDecimal[] secondTicks = instantTicks.divideAndRemainder(
                TICKS_PER_SECOND_DECIMAL, ROUND_FLOOR_CONTEXT
        );
        final long epochSeconds = secondTicks[0].longValueExact();
        // The remainder in ticks times 100 gives nanoseconds. In the example above that is
        // -500,000,000, and Instant.ofEpochSecond normalizes the result to second -2 plus
        // 500,000,000 ns.
        final long nanosOfSecond = secondTicks[1].multiply(TICKS_PER_UNIT_DECIMAL).longValueExact();
        return Instant.ofEpochSecond(epochSeconds, nanosOfSecond);
    }

    public static Date decimalToDate(final BigDecimal decimal) {
        // toEpochMilli throws ArithmeticException if the instant is too large for long
        // milliseconds.
        return new Date(decimalToInstant(decimal).toEpochMilli());
    }

    public static FileTime addMillis(final FileTime fileTime, final long millisToAdd) {
        return FileTime.from(fileTime.toInstant().plusMillis(millisToAdd));
    }

    public static FileTime addNanos(final FileTime fileTime, final long nanosToAdd) {
        return FileTime.from(fileTime.toInstant().plusNanos(nanosToAdd));
    }

    public static FileTime addSeconds(final FileTime fileTime, final long secondsToAdd) {
        return FileTime.from(fileTime.toInstant().plusSeconds(secondsToAdd));
    }

    public static void touchPath(final Path path) throws IOException {
        Files.setLastModifiedTime(path, FileTimes.nowFileTime());
    }

    public static Date fileTimeToDate(final FileTime fileTime) {
        // FileTime.toMillis saturates at the long limits instead of overflowing.
        return fileTime != null ? new Date(fileTime.toMillis()) : null;
    }

    public static FileTime dateToFileTime(final Date date) {
        return date != null ? FileTime.fromMillis(date.getTime()) : null;
    }

    /**
     * Converts millis since the Unix epoch to 100 ns ticks since 1601-01-01, clamped to the long range.
     */
    public static long millisToTicks(final long convTimestamp) {
        // For example, 0 millis gives 0 × 10,000 − (−116444736000000000) = 116444736000000000
        // ticks.
        final BigDecimal result = BigDecimal.valueOf(convTimestamp)
                .multiply(TICKS_PER_MILLI_DECIMAL)
                .subtract(EPOCH_OFFSET_DECIMAL);

        // Clamping here avoids the ArithmeticException that the exact conversions throw.
        if (result.compareTo(MAX_DECIMAL) >= 0) {
            return Long.MAX_VALUE;
        }
        if (result.compareTo(MIN_DECIMAL) <= 0) {
            return Long.MIN_VALUE;
        }
        // Reaching this line means the integer value lies strictly inside the long range, so
        // longValue loses nothing.
        return result.longValue();
    }

    public static long dateToTicks(final Date date) {
        // Requires a non-null date, since getTime is called on it directly.
        return millisToTicks(date.getTime());
    }

    public static long fileTimeToTicks(final FileTime fileTime) {
        return instantToTicks(fileTime.toInstant());
    }

    public static long instantToTicks(final Instant instant) {
        final BigDecimal epochSeconds = BigDecimal.valueOf(instant.getEpochSecond())
                .multiply(TICKS_PER_SECOND_DECIMAL);
        // getNano ranges from 0 to 999,999,999, and dividing by 100 drops the sub-tick part. For
        // example, 123,456,789 ns becomes 1,234,567 ticks.
        final BigDecimal nanos = BigDecimal.valueOf(instant.getNano() / TICKS_PER_UNIT);
        // Unlike millisToTicks, this throws ArithmeticException when the instant lies outside the
        // tick range instead of clamping.
        return epochSeconds.add(nanos)
                .subtract(EPOCH_OFFSET_DECIMAL)
                .longValueExact();
    }

    public static long fileTimeToEpochSeconds(final FileTime fileTime) {
        // Conversion to seconds truncates the finer part, and a null FileTime gives 0, the same as
        // the epoch.
        return fileTime != null ? fileTime.to(TimeUnit.SECONDS) : 0L;
    }
}
