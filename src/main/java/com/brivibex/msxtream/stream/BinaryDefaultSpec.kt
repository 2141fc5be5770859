/*
 * Holds the decoding tables for three binary streaming packet kinds, keyed 49, 50 and 51, and the
 * text formatters their fields use. Each PacketSpec maps a field code to a BinarySpec that gives
 * the wire type and the FieldKey the value is stored under. Most numeric fields also get a lambda
 * that turns the raw value, passed in as a string, into display text. The three specs are gathered
 * into defaultPacketInfo, and the same keys name the StreamingType in streamingTypes, so both maps
 * need a matching entry for every packet kind. All of this state lives in the companion object and
 * is shared process-wide.
 */
package com.brivibex.msxtream.stream

import com.brivibex.msxtream.utils.constants.BinaryType
import com.brivibex.msxtream.utils.constants.FieldKey
import com.brivibex.msxtream.utils.constants.StreamingType
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BinaryDefaultSpec {
    companion object {

        /**
         * Typed as a read-only Map but declared var, so callers can swap the whole table rather
         * than edit entries in place.
         */
        var streamingTypes: Map<Int, StreamingType> = mutableMapOf(
            49 to StreamingType.QUOTE,
            50 to StreamingType.QUOTE2,
            51 to StreamingType.INTRADAY_OHLC
        )

        /**
         * Prices and counts use the lambda's second argument as fraction digits, while code 84 is
         * a seconds timestamp rendered as a date string; codes 65 and 66 carry no formatter.
         */
        private val quotePacketSpec = PacketSpec(
            packetType = 49,
            packets = mutableMapOf(
                65 to BinarySpec(BinaryType.STRING, FieldKey.SYMBOL),
                66 to BinarySpec(BinaryType.BYTE_ARRAY, FieldKey.PRECISION),
                67 to BinarySpec(BinaryType.FLOAT, FieldKey.LTP) { x, i -> commaFormat(x, i) },
                68 to BinarySpec(BinaryType.FLOAT, FieldKey.OPEN) { x, i -> commaFormat(x, i) },
                69 to BinarySpec(BinaryType.FLOAT, FieldKey.HIGH) { x, i -> commaFormat(x, i) },
                70 to BinarySpec(BinaryType.FLOAT, FieldKey.LOW) { x, i -> commaFormat(x, i) },
                71 to BinarySpec(BinaryType.FLOAT, FieldKey.CLOSE) { x, i -> commaFormat(x, i) },
                72 to BinarySpec(BinaryType.FLOAT, FieldKey.CHANGE) { x, i -> commaFormat(x, i) },
                73 to BinarySpec(BinaryType.FLOAT, FieldKey.CHANGE_PER) { x, i -> commaFormat(x, i) },
                74 to BinarySpec(BinaryType.FLOAT, FieldKey.ATP) { x, i -> commaFormat(x, i) },
                75 to BinarySpec(BinaryType.FLOAT, FieldKey.YEAR_HIGH) { x, i -> commaFormat(x, i) },
                76 to BinarySpec(BinaryType.FLOAT, FieldKey.YEAR_LOW) { x, i -> commaFormat(x, i) },
                77 to BinarySpec(BinaryType.INT32, FieldKey.LTQ) { x, i -> commaFormat(x, i) },
                78 to BinarySpec(BinaryType.INT32, FieldKey.VOL) { x, i -> commaFormat(x, i) },
                79 to BinarySpec(BinaryType.FLOAT, FieldKey.TTV) { x, i -> commaFormat(x, i) },
                80 to BinarySpec(BinaryType.FLOAT, FieldKey.UCL) { x, i -> commaFormat(x, i) },
                81 to BinarySpec(BinaryType.FLOAT, FieldKey.LCL) { x, i -> commaFormat(x, i) },
                82 to BinarySpec(BinaryType.INT32, FieldKey.OI) { x, i -> commaFormat(x, i) },
                83 to BinarySpec(BinaryType.FLOAT, FieldKey.OI_CHANGE_PER) { x, i -> commaFormat(x, i) },
                84 to BinarySpec(BinaryType.INT32, FieldKey.LTT) { x, i -> dateFormat(x, i) },
                87 to BinarySpec(BinaryType.FLOAT, FieldKey.BID_PRICE) { x, i -> commaFormat(x, i) },
                90 to BinarySpec(BinaryType.FLOAT, FieldKey.ASK_PRICE) { x, i -> commaFormat(x, i) },
            )
        )

        /**
         * Prices take the symbol's precision; quantities and order counts print as whole numbers.
         */
        private val quote2PacketSpec = PacketSpec(
            packetType = 50,
            packets = mutableMapOf(
                65 to BinarySpec(BinaryType.STRING, FieldKey.SYMBOL),
                66 to BinarySpec(BinaryType.BYTE_ARRAY, FieldKey.PRECISION),
                85 to BinarySpec(BinaryType.INT32, FieldKey.TOT_BUY_QTY) { x, _ -> commaFormat(x, 0) },
                86 to BinarySpec(BinaryType.INT32, FieldKey.TOT_SELL_QTY) { x, _ -> commaFormat(x, 0) },
                87 to BinarySpec(BinaryType.FLOAT, FieldKey.PRICE) { x, i -> commaFormat(x, i) },
                88 to BinarySpec(BinaryType.INT32, FieldKey.QTY) { x, _ -> commaFormat(x, 0) },
                89 to BinarySpec(BinaryType.INT32, FieldKey.NO) { x, _ -> commaFormat(x, 0) },
                90 to BinarySpec(BinaryType.FLOAT, FieldKey.PRICE) { x, i -> commaFormat(x, i) },
                91 to BinarySpec(BinaryType.INT32, FieldKey.QTY) { x, _ -> commaFormat(x, 0) },
                92 to BinarySpec(BinaryType.INT32, FieldKey.NO) { x, _ -> commaFormat(x, 0) },
                93 to BinarySpec(BinaryType.BYTE_ARRAY, FieldKey.N_DEPTH),
            )
        )

        /**
         * Reuses the quote packet's codes for open, high, low, close, volume and the timestamp at
         * 84, but stores 84 under TIME instead of LTT and adds a SHORT field at 94.
         */
        private val intradayPacketSpec = PacketSpec(
            packetType = 51,
            packets = mutableMapOf(
                65 to BinarySpec(BinaryType.STRING, FieldKey.SYMBOL),
                66 to BinarySpec(BinaryType.BYTE_ARRAY, FieldKey.PRECISION),
                68 to BinarySpec(BinaryType.FLOAT, FieldKey.OPEN) { x, i -> commaFormat(x, i) },
                69 to BinarySpec(BinaryType.FLOAT, FieldKey.HIGH) { x, i -> commaFormat(x, i) },
                70 to BinarySpec(BinaryType.FLOAT, FieldKey.LOW) { x, i -> commaFormat(x, i) },
                71 to BinarySpec(BinaryType.FLOAT, FieldKey.CLOSE) { x, i -> commaFormat(x, i) },
                78 to BinarySpec(BinaryType.INT32, FieldKey.VOL) { x, i -> commaFormat(x, i) },
                84 to BinarySpec(BinaryType.INT32, FieldKey.TIME) { x, i -> dateFormat(x, i) },
                94 to BinarySpec(BinaryType.SHORT, FieldKey.N_LEN),
            )
        )

        /**
         * Maps each packet type to its spec; the two trailing integers are passed to PacketInfo as
         * given.
         */
        var defaultPacketInfo: PacketInfo = PacketInfo(
            mutableMapOf(
                49 to quotePacketSpec,
                50 to quote2PacketSpec,
                51 to intradayPacketSpec
            ),
            3,
            6
        )

        private fun commaFormat(x: String, precision: Int = 2): String {
            // A fresh instance per call keeps the digit settings below from carrying over between
            // calls or threads.
            val format: NumberFormat = NumberFormat.getInstance(Locale("en", "in"))

            format.minimumFractionDigits = precision
            format.maximumFractionDigits = precision

            return format.format(x.toDouble())
        }

        /**
         * Reads x as whole seconds since the Unix epoch and scales it to milliseconds; the second
         * argument is ignored. Text that is not a whole number, such as "1.5", makes toLong throw.
         */
        private fun dateFormat(x: String, i: Int): String {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = (x.toLong() * 1000)

            // Neither the Calendar nor the formatter is given a time zone, so the output follows
            // the JVM default zone, with English month abbreviations whatever the device locale.
            return SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(calendar.time)
        }
    }
}
