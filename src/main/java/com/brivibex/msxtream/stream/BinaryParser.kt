/*
 * Buffers incoming bytes, cuts them into frames of a 4-byte length, a compression flag and a
 * payload, and inflates compressed payloads. It then walks the packets in each payload. Each
 * packet's type byte selects a PacketSpec and a streaming type from StreamingManager, which pick
 * the level-one, level-two or intraday decoder. Each decoder reads key-tagged fields into a
 * JsonObject. Gson turns that object into a response, which goes to onData. Bytes must reach
 * setBinaryData in arrival order, because a frame split across calls is completed from the buffer.
 */
package com.brivibex.msxtream.stream

import com.brivibex.msxtream.interface_.Data
import com.brivibex.msxtream.model.IntradayOHLCResponse
import com.brivibex.msxtream.model.QuoteLevelOneResponse
import com.brivibex.msxtream.model.QuoteLevelTwoResponse
import com.brivibex.msxtream.utils.Extensions.Companion.getData
import com.brivibex.msxtream.utils.config.LogConfig
import com.brivibex.msxtream.utils.constants.BinaryType
import com.brivibex.msxtream.utils.constants.FieldKey
import com.brivibex.msxtream.utils.constants.StreamingType
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.zip.Inflater

class BinaryParser(
    val onData: (data: Data) -> Unit
) {

    /**
     * Marks which side of the depth book decodeL2Packet is currently filling.
     */
    enum class QuotationType {
        BID, ASK
    }

    /**
     * Bytes received but not yet consumed as a complete frame; null when nothing is buffered.
     */
    private var byteArray: ByteArray? = null
    /**
     * Only decodeL1Packet uses this; a PRECISION field there overwrites it, so it carries over to
     * later level-one packets.
     */
    var precision = 2

    /**
     * Fields before N_LEN go to the top-level object; after N_LEN, values fill a row that is
     * appended to "list" once it holds intradayOHLCObjLen entries, and a trailing incomplete row
     * is dropped.
     */
    private fun decodeIntradayPacket(packSpec: PacketSpec, byteBuffer: ByteArray, bufferLength: Int): JsonObject? {
        // Bytes 0–1 hold the packet length and byte 2 the packet type, so fields start at offset
        // 3.
        var buffIterator = 3

        val response = JsonObject()
        var singleIntradayObj = JsonObject()
        val intradayOHLC = JsonArray()

        // Local precision shadows the field, so each intraday packet starts again at 2 decimals.
        var precision = 2

        // -1 means N_LEN has not been seen, so values still go to the top-level object.
        var nLen = -1

        while (buffIterator < bufferLength) {
            // Each field is a 1-byte key followed by a value of binSpec.type.length bytes.
            val key = getData(byteBuffer, buffIterator, Byte)

            buffIterator++

            val binSpec = packSpec.packets[key] ?: run {
                LogConfig().printLog(strLog = "Unknown Pkt spec breaking $key", strTag = BinaryParser::class.java.simpleName)
                // An unknown key makes the rest unparseable, since its length is unknown, so the
                // whole packet is dropped.
                return null
            }

            // Stops a field from reading past packetLen; the packet yields no callback.
            if (buffIterator + binSpec.type.length > bufferLength) {
                LogConfig().printLog(strLog = "Field exceeds packet length $key", strTag = BinaryParser::class.java.simpleName)
                return null
            }

            when (binSpec.type) {
                BinaryType.STRING -> {
                    // Strings have a fixed width and are padded with NUL characters, which are
                    // stripped.
                    val value = (byteBuffer.toList().subList(buffIterator, buffIterator + binSpec.type.length)).toByteArray().decodeToString().replace("\u0000", "")
                    response.addProperty(binSpec.key.value, value)
                }
                BinaryType.FLOAT -> {
                    val value = getData(byteBuffer, buffIterator, Double).toString()
                    handleL2StreamingValue(binSpec, binSpec.format(value, precision), nLen, response, singleIntradayObj)
                }
                BinaryType.INT32 -> {
                    val value = getData(byteBuffer, buffIterator, Int).toString()
                    handleL2StreamingValue(binSpec, binSpec.format(value, precision), nLen, response, singleIntradayObj)
                }
                BinaryType.BYTE_ARRAY -> {
                    val value = getData(byteBuffer, buffIterator, Byte) as Int
                    if (binSpec.key == FieldKey.PRECISION) {
                        precision = value
                    } else {
                        handleL2StreamingValue(binSpec, binSpec.format(value.toString(), precision), nLen, response, singleIntradayObj)
                    }
                }
                BinaryType.SHORT -> {
                    val value = getData(byteBuffer, buffIterator, Short) as Int
                    if (binSpec.key == FieldKey.N_LEN) {
                        nLen = value
                    } else {
                        handleL2StreamingValue(binSpec, binSpec.format(value.toString(), precision), nLen, response, singleIntradayObj)
                    }
                }
            }

            buffIterator += binSpec.type.length

            // Only whether N_LEN has arrived matters here; its value does not limit how many rows
            // are built.
            if ((nLen != -1) && (singleIntradayObj.size() == StreamingManager.packetInfo.intradayOHLCObjLen)) {
                intradayOHLC.add(singleIntradayObj)
                singleIntradayObj = JsonObject()
            }
        }
        response.add("list", intradayOHLC)

        return response
    }

    /**
     * Builds one flat object, with every field keyed by its FieldKey value.
     */
    private fun decodeL1Packet(packSpec: PacketSpec, byteBuffer: ByteArray, bufferLength: Int): JsonObject? {
        var buffIterator = 3

        val response = JsonObject()

        while (buffIterator < bufferLength) {
            val key = getData(byteBuffer, buffIterator, Byte)

            buffIterator++

            val binSpec = packSpec.packets[key] ?: run {
                LogConfig().printLog(strLog = "Unknown Pkt spec breaking $key", strTag = BinaryParser::class.java.simpleName)
                return null
            }

            if (buffIterator + binSpec.type.length > bufferLength) {
                LogConfig().printLog(strLog = "Field exceeds packet length $key", strTag = BinaryParser::class.java.simpleName)
                return null
            }

            when (binSpec.type) {
                BinaryType.STRING -> {
                    val value = (byteBuffer.toList().subList(buffIterator, buffIterator + binSpec.type.length)).toByteArray().decodeToString().replace("\u0000", "")
                    response.addProperty(binSpec.key.value, value)
                }
                BinaryType.FLOAT -> {
                    val value = getData(byteBuffer, buffIterator, Double).toString()
                    response.addProperty(binSpec.key.value, binSpec.format(value, precision))
                }
                BinaryType.INT32 -> {
                    val value = getData(byteBuffer, buffIterator, Int).toString()
                    response.addProperty(binSpec.key.value, binSpec.format(value, precision))
                }
                BinaryType.BYTE_ARRAY -> {
                    if (binSpec.key == FieldKey.PRECISION) {
                        // Writes the class-level precision, so FLOAT and INT32 fields that follow
                        // and later packets use it.
                        precision = getData(byteBuffer, buffIterator, Byte) as Int
                    } else {
                        response.addProperty(binSpec.key.value, binSpec.format(getData(byteBuffer, buffIterator, Byte).toString(), precision))
                    }
                }
                else -> Unit
            }

            buffIterator += binSpec.type.length

        }

        return response
    }

    /**
     * After N_DEPTH, values form rows of bidAskObjLen fields. The first nDepthLen rows go to "bid"
     * and later rows to "ask". For example, with N_DEPTH 5, rows 1–5 are bids and row 6 onward are
     * asks.
     */
    private fun decodeL2Packet(packSpec: PacketSpec, byteBuffer: ByteArray, bufferLength: Int): JsonObject? {
        var buffIterator = 3
        val response = JsonObject()
        var intradayOHLC = JsonObject()

        val quotationArr: JsonArray = JsonArray()
        val buyArr: JsonArray = JsonArray()

        var precision = 2
        var currentQuotation: QuotationType = QuotationType.BID

        var nDepthLen = -1

        while (buffIterator < bufferLength) {
            val key = getData(byteBuffer, buffIterator, Byte)

            buffIterator++

            val binSpec = packSpec.packets[key] ?: run {
                LogConfig().printLog(strLog = "Unknown Pkt spec breaking $key", strTag = BinaryParser::class.java.simpleName)
                return null
            }

            if (buffIterator + binSpec.type.length > bufferLength) {
                LogConfig().printLog(strLog = "Field exceeds packet length $key", strTag = BinaryParser::class.java.simpleName)
                return null
            }

            when (binSpec.type) {
                BinaryType.STRING -> {
                    val value = (byteBuffer.toList().subList(buffIterator, buffIterator + binSpec.type.length)).toByteArray().decodeToString().replace("\u0000", "")
                    response.addProperty(binSpec.key.value, value)
                }
                BinaryType.FLOAT -> {
                    val value = getData(byteBuffer, buffIterator, Double).toString()
                    handleL2StreamingValue(binSpec, binSpec.format(value, precision), nDepthLen, response, intradayOHLC)
                }
                BinaryType.INT32 -> {
                    val value = getData(byteBuffer, buffIterator, Int).toString()
                    handleL2StreamingValue(binSpec, binSpec.format(value, precision), nDepthLen, response, intradayOHLC)
                }
                BinaryType.BYTE_ARRAY -> {
                    val value = getData(byteBuffer, buffIterator, Byte) as Int
                    when (binSpec.key) {
                        FieldKey.PRECISION -> {
                            precision = value
                        }
                        FieldKey.N_DEPTH -> {
                            nDepthLen = value
                        }
                        else -> {
                            handleL2StreamingValue(binSpec, binSpec.format(value.toString(), precision), nDepthLen, response, intradayOHLC)
                        }
                    }
                }
                BinaryType.SHORT -> {
                    TODO()
                }
            }

            buffIterator += binSpec.type.length

            // Checked after every field, so a row closes as soon as its last value arrives.
            if ((nDepthLen != -1)) {
                if (intradayOHLC.size() == StreamingManager.packetInfo.bidAskObjLen) {
                    if (currentQuotation == QuotationType.BID) {
                        quotationArr.add(intradayOHLC)
                    } else {
                        buyArr.add(intradayOHLC)
                    }
                    intradayOHLC = JsonObject()
                }
                // The switch is one-way; with N_DEPTH 0 it happens at once, and every row goes to
                // "ask".
                if (nDepthLen == quotationArr.size())
                    currentQuotation = QuotationType.ASK
            }

        }

        response.add("bid", quotationArr)
        response.add("ask", buyArr)
        return response
    }

    /**
     * Returns the bytes consumed, or -1 for a bad header. Unknown types still return packetLen, so
     * the caller skips them. The same happens for types with no StreamingManager.streamingTypes
     * entry.
     */
    private fun decodePacket(byteBuffer: ByteArray): Int {
        if (byteBuffer.size < 3) {
            LogConfig().printLog(strLog = "Packet too short ${byteBuffer.size}", strTag = BinaryParser::class.java.simpleName)
            return -1
        }
        // The length counts the 3-byte header too, e.g. 10 means fields occupy bytes 3–9.
        val packetLen: Int = getData(byteBuffer, 0, Short) as Int
        // byteBuffer starts at this packet, so the check is against the bytes remaining in the
        // payload.
        if (packetLen < 3 || packetLen > byteBuffer.size) {
            LogConfig().printLog(strLog = "Invalid packet length $packetLen", strTag = BinaryParser::class.java.simpleName)
            return -1
        }
        val key = getData(byteBuffer, 2, Byte)

        val packSpec = StreamingManager.packetInfo.packetSpec[key] ?: run {
            LogConfig().printLog(strLog = "Unknown PktType $key", strTag = BinaryParser::class.java.simpleName)
            return packetLen
        }

        StreamingManager.streamingTypes[key]?.let { streamType ->
            val obj = when (streamType) {
                // Decoders receive packetLen rather than the buffer size, so they stop before the
                // next packet.
                StreamingType.QUOTE, StreamingType.L1S -> decodeL1Packet(packSpec, byteBuffer, packetLen)
                StreamingType.QUOTE2, StreamingType.L2S -> decodeL2Packet(packSpec, byteBuffer, packetLen)
                StreamingType.INTRADAY_OHLC -> decodeIntradayPacket(packSpec, byteBuffer, packetLen)
            }

            obj?.let {
                onData.invoke(jsonToResponse(it, streamType))
            }
        }

        return packetLen
    }

    /**
     * Inflates a zlib stream in chunks of four times the input size, collecting them all. It stops
     * early on truncated input or when a preset dictionary is required, and returns whatever was
     * inflated.
     */
    private fun decompressData(decompBuffer: ByteArray): ByteArray {
        val inflater = Inflater()
        inflater.setInput(decompBuffer, 0, decompBuffer.size)
        val buff = ByteArray(decompBuffer.size * 4)
        val output = ByteArrayOutputStream()
        // A frame may inflate to more than one buffer, so inflate until the stream ends.
        while (!inflater.finished() && !inflater.needsInput() && !inflater.needsDictionary()) {
            output.write(buff, 0, inflater.inflate(buff))
        }
        inflater.end()

        return output.toByteArray()
    }

    /**
     * Sends a value to the top-level object while the count is -1, otherwise to the current row;
     * the level-two and intraday decoders share it.
     */
    private fun handleL2StreamingValue(binSpec: BinarySpec, value: String, nDepthLen: Int, response: JsonObject, intradayOHLC: JsonObject) {
        if (nDepthLen == -1)
            response.addProperty(binSpec.key.value, value)
        else {
            intradayOHLC.addProperty(binSpec.key.value, value)
        }
    }

    /**
     * Gson matches JSON property names, meaning FieldKey values, "list", "bid" and "ask", to
     * fields of the chosen response class.
     */
    private fun jsonToResponse(jsonObj: JsonObject, streamType: StreamingType): Data {
        val cls = when (streamType) {
            StreamingType.QUOTE, StreamingType.L1S -> QuoteLevelOneResponse::class.java
            StreamingType.QUOTE2, StreamingType.L2S -> QuoteLevelTwoResponse::class.java
            StreamingType.INTRADAY_OHLC -> IntradayOHLCResponse::class.java
        }

        return Gson().fromJson(jsonObj, cls) as Data
    }

    // Frame layout: 4-byte total length, 1-byte compression flag, then the payload.
    private fun parseData() {
        // Needs more than 5 bytes before reading the length, so a frame is never cut off inside
        // its header.
        byteArray?.let {
            if (it.size > 5) {
                // The 4-byte size covers the whole frame, header included; e.g. 20 means the
                // payload is bytes 5–19.
                val size = (getData(it, 0, Int)).toInt()
                if (size < 5) {
                    LogConfig().printLog(strLog = "Invalid frame length $size", strTag = BinaryParser::class.java.simpleName)
                    // With a bad length no frame boundary can be found, so all buffered bytes are
                    // discarded.
                    byteArray = null
                    return
                }
                // Too few bytes means the frame is incomplete; the buffer is kept until more data
                // arrives.
                if (it.size >= size) {
                    val compressFlag = it[4]
                    val decompBuffer = (it.toList().subList(5, size)).toByteArray()
                    // Only flag value 10 marks a compressed payload; any other value is treated as
                    // raw.
                    if (compressFlag == 10.toByte()) {
                        processDecompressedData(decompressData(decompBuffer))
                    } else {
                        processDecompressedData(decompBuffer)
                    }
                    // Keeps the bytes after this frame and recurses, so several frames in one
                    // buffer are all handled; e.g. 30 buffered bytes with size 20 leave 10.
                    byteArray = (it.toList().subList(size, it.size)).toByteArray()
                    parseData()
                }
            }
        }
    }

    /**
     * Passes the rest of the payload to decodePacket and advances by each packet's length. The
     * first bad header abandons the rest of the frame.
     */
    private fun processDecompressedData(buffer: ByteArray) {
        var buffPtr = 0

        while (buffPtr < buffer.size) {
            val pktLen = decodePacket((buffer.toList().subList(buffPtr, buffer.size)).toByteArray())

            if (pktLen > 0)
                buffPtr += pktLen
            else {
                LogConfig().printLog(strLog = "Packet Length is wrong exiting the loop $pktLen", strTag = BinaryParser::class.java.simpleName)
                break
            }

        }
    }

    fun setBinaryData(data: ByteArray) {
        // Appends to any partial frame left by earlier calls, so frame boundaries need not match
        // call boundaries.
        byteArray = byteArray?.plus(data) ?: kotlin.run {
            data
        }
        parseData()
    }

    /**
     * Drops buffered bytes only; the class-level precision is left unchanged.
     */
    fun resetData() {
        byteArray = null
    }

}
