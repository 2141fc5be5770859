/*
 * Holds a shared switch for debug logging; printLog writes tagged messages at error level only
 * while showLog is true.
 */
package com.brivibex.msxtream.utils.config

import android.util.Log
import com.brivibex.msxtream.stream.StreamingManager

class LogConfig {

    companion object {
        private val instance = LogConfig()

        fun getInstance() = instance

        var showLog = false
    }

    fun printLog(strLog: String, strTag: String = StreamingManager::class.java.simpleName) {
        if (showLog)
            Log.e(LogConfig::class.simpleName, "$strTag: $strLog")
    }
}
