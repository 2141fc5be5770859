package app.device

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Converts between dates and the ISO-8601 text (UTC, milliseconds) the SDK stores and sends.
 */
object AttributeValueFactory {

    private const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    private fun formatter() = SimpleDateFormat(ISO_FORMAT, Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Parses an ISO date such as "2015-08-26T12:13:40.123Z"; the milliseconds may be left out.
     */
    @JvmStatic
    fun create(isoString: String): Date =
        formatter().parse(if (isoString.contains('.')) isoString else isoString.replace("Z", ".000Z"))
            ?: throw IllegalArgumentException("Not an ISO date: $isoString")

    @JvmStatic
    fun formatDate(date: Date): String = formatter().format(date)
}
