/*
 * Runs the streaming client against a local TLS server that serves a quote table and pushes rows
 * changed with setQuote. Each test sets the static StreamerConfig before initConnection. The
 * StreamingManager singleton is shared across tests, so setup resets snapshot mode and teardown
 * closes the server. Callbacks append to a thread-safe list that the test polls. The tests cover
 * level-one, depth and intraday subscriptions in binary and JSON modes, snapshot mode, and the
 * chart socket across a background and foreground cycle.
 */
package apparea

import com.brivibex.msxtream.interface_.Data
import com.brivibex.msxtream.model.IdPropertiesModel
import com.brivibex.msxtream.model.IntradayOHLCResponse
import com.brivibex.msxtream.model.QuoteLevelOneResponse
import com.brivibex.msxtream.model.QuoteLevelTwoResponse
import com.brivibex.msxtream.stream.StreamingManager
import com.brivibex.msxtream.utils.MSXtreamApplication
import com.brivibex.msxtream.utils.config.StreamerConfig
import com.brivibex.msxtream.utils.constants.SocketMode
import com.example.sbi_capital_securities.ChartHelper
import com.example.sbi_capital_securities.ChartIQInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.streamserver.StreamServer
import start.Device
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The streaming client against the stream stand-in over TLS. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MSXtreamApplication::class)
class StreamingJobTest {
    private lateinit var server: StreamServer
    /**
     * One instance serves the whole process, so settings changed by one test remain for the next
     * unless start() sets them again.
     */
    private val manager = StreamingManager.getInstance()
    /**
     * Written from socket threads while the test reads it, hence the copy-on-write list.
     */
    private val got = CopyOnWriteArrayList<Data>()

    @Before
    fun start() {
        server = AppHarness.tlsStreamServer()
        StreamerConfig.socketHostUrl = "localhost"
        StreamerConfig.socketHostPort = server.port
        StreamerConfig.socketMode = SocketMode.TLS
        StreamerConfig.binaryStream = true
        StreamingManager.setDisableLifecycleObserver(false)
        // Streaming mode is the default here; only the snapshot test switches to snapshots.
        manager.disableSnapshot()
    }

    @After
    fun stop() = AppHarness.closeStream(server)

    /**
     * Last prices, in arrival order, of every level-one update for one symbol.
     */
    private fun ltps(symbol: String) = got.filterIsInstance<QuoteLevelOneResponse>().filter { it.symbol == symbol }.map { it.ltp }

    @Test
    fun streamsLevelOneLevelTwoAndIntradayAndFollowsTheTable() {
        manager.initConnection()
        // Each subscription is keyed by the id given here, which the unsubscribe call later names.
        manager.subscribeLevel1(IdPropertiesModel("Watch", emptyList()) { got.add(it) }, listOf("2885_NSE", "11536_NSE"))
        AppHarness.waitFor("level 1 quotes") { ltps("2885_NSE").isNotEmpty() && ltps("11536_NSE").isNotEmpty() }
        assertEquals("105.50", ltps("2885_NSE")[0])

        // Replacing the row makes the server push it, and the client formats the new price as
        // 107.00.
        server.setQuote("2885_NSE", AppHarness.row(107.0, 100.0))
        AppHarness.waitFor("pushed change") { ltps("2885_NSE").contains("107.00") }

        manager.subscribeLevel2(IdPropertiesModel("Depth", emptyList()) { got.add(it) }, listOf("2885_NSE"))
        manager.subscribeOHLC(IdPropertiesModel("Candles", emptyList()) { got.add(it) }, listOf("11536_NSE"))
        AppHarness.waitFor("depth and candles") {
            got.any { it is QuoteLevelTwoResponse } && got.any { it is IntradayOHLCResponse && it.symbol == "11536_NSE" }
        }

        // Once the unsubscribe request reaches the server, the counts are taken so the next change
        // can show depth updates continuing while level-one updates stop for this id.
        manager.unSubscribeLevel1("Watch")
        AppHarness.waitFor("unsubscribe") { server.requests.any { it.contains("\"request_type\":\"unsubscribe\"") } }
        val level1 = got.count { it is QuoteLevelOneResponse }
        val depth = got.count { it is QuoteLevelTwoResponse }
        server.setQuote("2885_NSE", AppHarness.row(108.0, 100.0))
        AppHarness.waitFor("depth push") { got.count { it is QuoteLevelTwoResponse } > depth }
        assertEquals(level1, got.count { it is QuoteLevelOneResponse })
    }

    @Test
    fun jsonModeDeliversEachLineAsTheResponseItsTypeNames() {
        // Both sides switch to JSON: the server writes lines and the client stops expecting binary
        // frames.
        server.json = true
        StreamerConfig.binaryStream = false
        manager.initConnection()
        manager.subscribeLevel1(IdPropertiesModel("Watch", emptyList()) { got.add(it) }, listOf("2885_NSE"))
        // The connection's resubscribe and these calls share one request model: the rest are sent once it has run.
        AppHarness.waitFor("quotes") { ltps("2885_NSE").isNotEmpty() }
        manager.subscribeLevel2(IdPropertiesModel("Depth", emptyList()) { got.add(it) }, listOf("2885_NSE"))
        manager.subscribeOHLC(IdPropertiesModel("Candles", emptyList()) { got.add(it) }, listOf("11536_NSE"))
        AppHarness.waitFor("depth and candles") { got.any { it is QuoteLevelTwoResponse } && got.any { it is IntradayOHLCResponse } }
        assertEquals("105.50", ltps("2885_NSE")[0])
        assertEquals(listOf("105.45", "105.40"), got.filterIsInstance<QuoteLevelTwoResponse>()[0].bid.map { it.price })
        // The first intraday item is for 11536_NSE, and its high carries a grouping separator.
        assertEquals("3,211.25", got.filterIsInstance<IntradayOHLCResponse>()[0].list!![0]["high"])
        server.setQuote("2885_NSE", AppHarness.row(107.0, 100.0))
        AppHarness.waitFor("pushed change") { ltps("2885_NSE").contains("107.00") }
    }

    @Test
    fun snapshotModeAsksOnceAndGetsNoPushes() {
        // Enabled before connecting, so every subscription goes out as a snapshot request.
        manager.enableSnapshot()
        manager.initConnection()
        manager.subscribeLevel1(IdPropertiesModel("Quote1", emptyList()) { got.add(it) }, listOf("2885_NSE"))
        AppHarness.waitFor("snapshot") { ltps("2885_NSE").isNotEmpty() }
        assertTrue(server.requests.all { it.contains("\"streaming_type\":\"L1S\"") })
        assertTrue(ltps("2885_NSE").all { it == "105.50" })
        // A change is not pushed: one quote per request (a resubscribe after it gets its new value).
        server.setQuote("2885_NSE", AppHarness.row(109.0, 100.0))
        // A fixed pause gives any push time to arrive before the counts are compared.
        Thread.sleep(500)
        assertEquals(server.requests.size, ltps("2885_NSE").size)
    }

    @Test
    fun theChartsSocketClosesWhenTheAppGoesToTheBackgroundAndResubscribesOnReturn() {
        val device = Device(System.out)
        device.start(null)
        val symbol = mapOf("exc" to "NSE", "streamSym" to "2885_NSE", "id" to "2885", "baseSym" to "ACME", "dispSymbol" to "ACME",
            "precision" to 2, "tickSize" to "0.05", "ltp" to "105.50", "change" to "5.50", "changePer" to "5.50")
        // The chart is preloaded first, then shown with the local server's host and port, so its
        // socket connects there.
        device.call(null, "preLoadChart", mapOf("url" to "https://chart.example/chart", "fromSettings" to false, "isChartIQ" to true,
            "data" to mapOf("appID" to "APP1", "sessionID" to "S1", "view" to "portrait", "selectedTheme" to "LIGHT",
                "symbolObject" to symbol, "platform" to "android", "isPreloadChart" to true)))
        device.call(null, "showChart", mapOf("symbolObject" to symbol, "chartUrl" to "https://chart.example/chart", "socketHostUrl" to "localhost",
            "socketHostPort" to server.port, "binaryStream" to true, "isChartIQ" to true, "selectedTheme" to "LIGHT", "isAutoTheme" to false,
            "showCoach" to false, "firstTimeAfterLogin" to false))
        // The chart page asks for the stream through this message, which makes the client connect
        // and subscribe.
        ChartIQInterface.postMessage("""{"id":"startStream"}""")
        AppHarness.waitFor("chart subscribed") { server.isConnected && server.requests.isNotEmpty() }

        // Going to the background must close the chart socket; the request count is taken after it
        // closes, so the return can be shown to resend the subscription.
        device.background()
        device.waitFor(Duration.ofSeconds(1))
        AppHarness.waitFor("socket closed") { !server.isConnected }
        val sent = server.requests.size
        device.foreground()
        AppHarness.waitFor("subscription sent again") { server.requests.size > sent && server.isConnected }
        server.setQuote("2885_NSE", AppHarness.row(111.0, 100.0))
        // The new price must reach the chart web view as evaluated JavaScript, which shows the
        // reopened socket delivers pushes.
        AppHarness.waitFor("quotes after the return") { shadowOf(ChartHelper.webView).lastEvaluatedJavascript.contains("111.00") }
    }
}
