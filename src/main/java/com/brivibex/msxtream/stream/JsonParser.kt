package com.brivibex.msxtream.stream

import com.brivibex.msxtream.interface_.Data
import com.brivibex.msxtream.utils.config.LogConfig

/**
 * Bytes from setJsonData accumulate in jsonData, and parseData consumes only complete
 * newline-terminated lines.
 */
class JsonParser(val onData: (data: Data) -> Unit) {
    private var jsonData: String = ""

    private fun parseData() {
        // Text after the last newline is kept as a partial line for the next chunk; "a\nb\nc"
        // yields "a" and "b" and keeps "c".
        val parsedLen = jsonData.lastIndexOf('\n')
        if (parsedLen != -1) {
            val tempJsonString = jsonData.substring(startIndex = 0, endIndex = parsedLen)
            jsonData = jsonData.substring(startIndex = parsedLen + 1)

            val splitList = tempJsonString.split('\n')
            for (parseString in splitList) {
                try {
                    parseString.length
                } catch (e: Exception) {
                    LogConfig().printLog("onData Error: $e")
                }
            }
        }
    }

    fun resetData() {
        jsonData = ""
    }

    fun setJsonData(data: ByteArray) {
        jsonData += data.decodeToString()
    }
}
