/*
 * Time helpers on the system clock, TimeZone, Calendar and SimpleDateFormat: current time in
 * millis or seconds, unit conversion, and formatting or parsing of timestamps, with the ISO form
 * handed to AttributeValueFactory. Every SimpleDateFormat is created per call, so none is shared.
 */
package app.device

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import app.log.Logger

private const val TAG = "Core_TimeUtils"

object TimeUtils {

/**
 * @return current time as a formatted string
 */
fun getCurrentTimeString(): String {
    return getCurrentTimeMillis().formatMillis()
}

fun getCurrentTimeMillis() = System.currentTimeMillis()

/**
 * Plain Long multiplication; for example minutesToMillis(2) = 2 * 60 * 1000 = 120000. Very large
 * inputs wrap silently.
 */
fun secondsToMillis(seconds: Long) = seconds * 1000

fun minutesToMillis(minutes: Long) = secondsToMillis(minutes * 60)

fun getCurrentTimeSeconds() = System.currentTimeMillis() / 1000

/**
 * @return name of the current day of the week
 */
fun getCurrentDayName(): String {
    val simpleDateformat = SimpleDateFormat("EEEE", Locale.ENGLISH)
    val d = Date()
    return simpleDateformat.format(d)
}

/**
 * Converts millis into readable date timestamp.
 * @return timestamp as string
 */
fun Long.formatMillis(): String {
    val date = Date()
    date.time = this
    return AttributeValueFactory.formatDate(date)
}

fun getCurrentHour(): String {
    val calendar = Calendar.getInstance()
    val simpleDateformat = SimpleDateFormat("HH", Locale.getDefault())
    return simpleDateformat.format(calendar.time)
}

/**
 * @return the time zone offset [TimeZone.getRawOffset] + [TimeZone.getDSTSavings]
 */
fun getTimeZoneOffset(): Int {
    // getOffset at the current instant counts DST only while it is in effect, in milliseconds; a
    // UTC+5:30 zone gives 19800000.
    val timeZone = TimeZone.getDefault()
    return timeZone.getOffset(getCurrentTimeMillis())
}

/**
 * A string with .SSS fails the first pattern's literal 'Z' and reaches the second pattern. Both
 * patterns parse in the device zone. A successful parse returns at once, so a parsed time before
 * the epoch gives false.
 */
fun isDate(attributeString: String): Boolean {
    //e.g. check "2015-08-26T12:13:40Z" is date
    try {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        val date = formatter.parse(attributeString)
        return (date?.time ?: -1) > -1
    } catch (e: Throwable) {
        Logger.print { "$TAG isDate() : Could not convert string to date: $attributeString" }
    }
    //e.g. check "2015-08-26T12:13:40.123Z" is date
    try {
        val formatter2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        val date = formatter2.parse(attributeString)
        return (date?.time ?: -1) > -1
    } catch (e: Throwable) {
        Logger.print { "$TAG isDate() : Could not convert string to date: $attributeString" }
    }
    return false
}

/**
 * Converts the seconds(epoch time) into a formatted timestamp.
 */
fun Long.formatEpochSeconds(): String {
    val date = Date(secondsToMillis(this))
    return AttributeValueFactory.formatDate(date)
}

/**
 * A missing trailing Z is appended first, so "2015-08-26T12:13:40" becomes "2015-08-26T12:13:40Z".
 */
fun isoToMillis(isoString: String): Long {
    val date = AttributeValueFactory.create(
        if (isoString.endsWith("Z")) {
            isoString
        } else {
            "${isoString}Z"
        }
    )
    return date.time
}

fun isoToEpochSeconds(isoString: String) = isoToMillis(isoString) / 1000

fun Long.formatDateTime(): String {
    val formatter = SimpleDateFormat(
        "dd/MM/yyyy HH:mm:ss",
        Locale.ENGLISH
    )
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    return formatter.format(calendar.time)
}
}
