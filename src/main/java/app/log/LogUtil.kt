/*
 * Shared helpers for the log adapters: they append named values to the message, serialize with a
 * fallback, turn throwables into stack-trace text, check log configs and print to logcat. printLog
 * maps levels 1 to 5 onto logcat calls and splits debug and verbose output into chunks.
 */
package app.log

import android.util.Log
import model.DebuggerInfo
import model.NamedValue
import core.device.SdkInstanceRegistry
import config2.RetryPolicy
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

internal object LogUtil {

    private const val TAG = "Core__LogUtil"

    /**
     * The JSON encoder ignores unknown keys and writes properties that hold default values.
     */
    private val JSON: Json = Json {
        configureJson()
    }

    /**
     * Largest piece printLongLog hands to logcat in a single call.
     */
    private const val LOG_CHUNK_SIZE = 4000

    fun formatLogData(logData: List<NamedValue>, message: String): String {
        var formattedMessage = message
        // Each pair is appended as "{ name: value} " with no separator after the message, e.g.
        // "Hi" with a=1 becomes "Hi{ a: 1} ".
        logData.forEach { data ->
            formattedMessage += "{ ${data.name}: ${data.value}} "
        }
        return formattedMessage
    }

    /**
     * Attempts serialization first, and to save from serialization exception sends back directly casted string.
     */
    fun <T> serializeOrString(serializer: KSerializer<T>, data: T): String {
        return try {
            JSON.encodeToString(serializer, data)
        } catch (e: SerializationException) {
            Logger.dispatch(1, e) { "${serializationFailedMessage()}:" }
            data.toString()
        }
    }

    fun serializationFailedMessage() = "Core__LogUtil getSerializedEncodedData()"

    fun doNothing() {}

    fun stackTraceToString(throwable: Throwable?): String {
        // A null throwable, or any UnknownHostException in its cause chain, gives an empty string;
        // otherwise the full printed trace is returned, causes included.
        if (throwable == null) return ""
        var thr: Throwable? = throwable

        while (thr != null) {
            if (thr is UnknownHostException) return ""
            thr = thr.cause
        }
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        throwable.printStackTrace(printWriter)
        printWriter.flush()
        return writer.toString()
    }

    fun shouldLogDebugger(debuggerLogConfig: DebuggerInfo, now: Long): Boolean {
        // The debugger must be active and its expiry strictly after now; an expiry equal to now
        // returns false.
        return debuggerLogConfig.isDebuggerActive && debuggerLogConfig.debuggerExpiryTime > now
    }

    fun shouldLogAt(logConfig: RetryPolicy, level: Int): Boolean {
        // Passes when logging is enabled and the requested level is at or below the configured
        // one, e.g. configured 3 lets levels 1 to 3 through but not 4 or 5.
        return logConfig.isEnabled && logConfig.level >= level
    }

    fun isRemoteLoggingEnabled(): Boolean {
        var isEnabled = false
        for (sdkInstance in SdkInstanceRegistry.allInstances().values) {
            // True if any registered instance has logging enabled; an empty registry gives false.
            isEnabled = isEnabled or sdkInstance.config.logConfig.isEnabled
        }
        return isEnabled
    }

    private fun JsonBuilder.configureJson() {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun printLog(
        level: Int,
        tag: String,
        subTag: String,
        message: String,
        throwable: Throwable?
    ) {
        // A non-blank subTag is prefixed with one space.
        val newMessage = if (subTag.isBlank()) message else "$subTag $message"
        // Only the message is checked for blank; a blank message prints nothing even when a subTag
        // is set.
        if (message.isBlank()) return
        // 1 = error, 2 = warning, 3 = info, 4 = debug, 5 = verbose
        when (level) {
            // Only errors pass the throwable to logcat; for the other levels it is dropped, and
            // levels outside 1 to 5 print nothing.
            1 -> {
                if (throwable != null) {
                    Log.e(tag, newMessage, throwable)
                } else {
                    Log.e(tag, newMessage)
                }
            }

            2 -> Log.w(tag, newMessage)
            3 -> Log.i(tag, newMessage)
            4 -> printLongLog(Log.DEBUG, tag, newMessage)
            5 -> printLongLog(Log.VERBOSE, tag, newMessage)
        }
    }

    // Logcat truncates long entries, so the message is printed in chunks.
    private fun printLongLog(priority: Int, tag: String, message: String) {
        var remainder = message
        // A 9000-character message prints as 4000, 4000 and 1000 characters.
        while (remainder.length > LOG_CHUNK_SIZE) {
            val chunk = remainder.substring(0, LOG_CHUNK_SIZE)
            Log.println(priority, tag, chunk)
            remainder = remainder.substring(LOG_CHUNK_SIZE)
        }
        Log.println(priority, tag, remainder)
    }
}
