package app.plugin

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * A reply is a list: [result] on success, [code, message, details] on failure.
 */
private fun wrapError(exception: Throwable): List<Any?> =
    if (exception is FlutterError) {
        listOf(exception.code, exception.message, exception.details)
    } else {
        listOf(
            exception.javaClass.simpleName,
            exception.toString(),
            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
        )
    }

/** The app plugin's host API: calls that the Dart side makes on the Activity that shows it. */
interface AppHostApi {
    /** Keeps the Activity's window out of screenshots and screen recordings while secure is true. */
    fun setSecureScreen(secure: Boolean)

    companion object {
        val codec: MessageCodec<Any?> by lazy { AppMessageCodec() }

        /** Registers api on the messenger; null removes the handlers. */
        fun setUp(binaryMessenger: BinaryMessenger, api: AppHostApi?) {
            val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.app.AppHostApi.setSecureScreen", codec)
            if (api == null) {
                channel.setMessageHandler(null)
                return
            }
            channel.setMessageHandler { message, reply ->
                val args = message as List<*>
                val wrapped = try {
                    api.setSecureScreen(args[0] as Boolean)
                    listOf(null)
                } catch (exception: Throwable) {
                    wrapError(exception)
                }
                reply.reply(wrapped)
            }
        }
    }
}
