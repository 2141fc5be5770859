/*
 * Turns a byte stream into typed Data callbacks. setJsonData holds back any bytes after the last
 * newline for the next call, and parseData splits the decoded text into lines, picks a response
 * class from each line's streaming_type and passes the result to onData. jsonData and pendingBytes
 * carry state between calls until resetData clears them.
 */
package com.brivibex.msxtream.stream

import com.brivibex.msxtream.interface_.Data
import com.brivibex.msxtream.model.IntradayOHLCResponse
import com.brivibex.msxtream.model.QuoteLevelOneResponse
import com.brivibex.msxtream.model.QuoteLevelTwoResponse
import com.brivibex.msxtream.utils.config.LogConfig
import com.brivibex.msxtream.utils.constants.StreamingType
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Bytes from setJsonData are decoded into jsonData up to the last newline, and parseData consumes only complete
 * newline-terminated lines. Each line is {"streaming_type": <StreamingType value>, "data": <the
 * response of that type>}, as the binary parser fills it.
 */
class JsonParser(val onData: (data: Data) -> Unit) {
    private var jsonData: String = ""
    private var pendingBytes = ByteArray(0)
    private val gson = Gson()

    private fun parseData() {
        // Only text before the last newline is parsed. For example, "x\ny\n" parses "x" and "y"
        // and leaves jsonData empty.
        val parsedLen = jsonData.lastIndexOf('\n')
        if (parsedLen != -1) {
            val tempJsonString = jsonData.substring(startIndex = 0, endIndex = parsedLen)
            jsonData = jsonData.substring(startIndex = parsedLen + 1)

            val splitList = tempJsonString.split('\n')
            for (parseString in splitList) {
                try {
                    val line = gson.fromJson(parseString, JsonObject::class.java)
                    // A missing key or an unmatched streaming_type throws here, so that line is
                    // logged and skipped and the rest still parse.
                    val streamType = StreamingType.values().first { it.value == line.get("streaming_type").asString }
                    val cls = when (streamType) {
                        StreamingType.QUOTE, StreamingType.L1S -> QuoteLevelOneResponse::class.java
                        StreamingType.QUOTE2, StreamingType.L2S -> QuoteLevelTwoResponse::class.java
                        StreamingType.INTRADAY_OHLC -> IntradayOHLCResponse::class.java
                    }
                    onData.invoke(gson.fromJson(line.get("data"), cls) as Data)
                } catch (e: Exception) {
                    LogConfig().printLog("onData Error: $e")
                }
            }
        }
    }

    fun resetData() {
        jsonData = ""
        pendingBytes = ByteArray(0)
    }

    fun setJsonData(data: ByteArray) {
        val bytes = pendingBytes + data
        // The split comes just after the last byte 10, so a UTF-8 character cut between chunks is
        // never decoded in halves. With no newline, end is 0 and every byte waits in pendingBytes.
        val end = bytes.lastIndexOf(10.toByte()) + 1
        jsonData += bytes.decodeToString(0, end)
        pendingBytes = bytes.copyOfRange(end, bytes.size)
        parseData()
    }
}
