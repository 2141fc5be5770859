package apparea

import android.os.Looper
import com.brivibex.msxtream.stream.StreamingManager
import com.example.sbi_capital_securities.MainActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standin.streamserver.StreamServer
import start.TestMachine
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/** Plays the Dart side of MainActivity's channel and waits for the app's threads. */
object AppHarness {
    val toDart = CopyOnWriteArrayList<MethodCall>()
    private val codec = StandardMethodCodec.INSTANCE

    fun listen() {
        // SecurePref keeps the first context it was given; each test has its own application.
        com.brivibex.push.utils.SecurePref::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        toDart.clear()
        DartExecutor.setDartSide { channel, message, reply ->
            if (channel == MainActivity.CHANNEL_NAME) toDart.add(codec.decodeMethodCall(message))
            reply.reply(null)
        }
    }

    /** A call from Dart; answers the success value, or "notImplemented" / "error:<code>". */
    fun call(activity: MainActivity, method: String, args: Any? = null): Any? {
        var answer: Any? = "no reply"
        activity.flutterEngine.dartExecutor.dispatchMessageFromDart(
            MainActivity.CHANNEL_NAME, codec.encodeMethodCall(MethodCall(method, args))
        ) { reply: ByteBuffer? ->
            answer = if (reply == null) "notImplemented" else try {
                codec.decodeEnvelope(reply)
            } catch (e: io.flutter.plugin.common.FlutterException) {
                "error:" + e.code
            }
        }
        return answer
    }

    fun dartCalls(method: String) = toDart.filter { it.method == method }

    fun waitFor(what: String, seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    fun row(ltp: Double, close: Double) = JsonParser.parseString(
        """{"ltp":$ltp,"close":$close,"open":$close,"high":${maxOf(ltp, close)},"low":${minOf(ltp, close)},"vol":1200,
           "precision":2,"ltt":1700000000,"bids":[[${ltp - 0.05},10,1],[${ltp - 0.1},20,2]],"asks":[[${ltp + 0.05},15,1],[${ltp + 0.1},25,3]],
           "candles":[[$close,${ltp + 1},${close - 1},$ltp,500,1700000000],[$ltp,$ltp,$ltp,$ltp,100,1700000060]]}"""
    ).asJsonObject

    /** Two symbols: 2885_NSE at 105.50 (close 100) and 11536_NSE at 3,210.25 (close 3,200). */
    fun quoteTable(): MutableMap<String, JsonObject> =
        mutableMapOf("2885_NSE" to row(105.5, 100.0), "11536_NSE" to row(3210.25, 3200.0))

    /** Closes the app's stream connection and, once the stand-in sees no client, the stand-in (closed first, it leaves the app reconnecting). */
    fun closeStream(server: StreamServer) {
        StreamingManager.getInstance().closeConnection()
        waitFor("the app's stream closed") { !server.isConnected }
        server.close()
    }

    /** A TLS stream server for "localhost" whose certificate the JVM trusts through javax.net.ssl.trustStore (start.TestMachine). */
    fun tlsStreamServer(table: Map<String, JsonObject> = quoteTable()): StreamServer =
        StreamServer(0, table, StreamServer.tlsContext(TestMachine.setUp().toPath(), "changeit".toCharArray()))
}
