/*
 * Drives the home-screen widget through the activity's Dart-facing calls, then checks both the
 * saved preferences and the drawn views. Setup builds a fresh activity and registers one widget
 * instance for each test. Teardown closes the shared streaming connection and restores the static
 * HttpConstants flags, which outlive a single test. The first test logs in, hands over session and
 * stream settings, backgrounds the app and runs the looper clock until a refresh saves its sums.
 * The other tests push state flags directly and read the widget after each one.
 */
package apparea

import android.appwidget.AppWidgetManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.brivibex.msxtream.stream.StreamingManager
import com.brivibex.network.webservice.WebService.HttpConstants
import com.example.sbi_capital_securities.AppWidgetProvider
import com.example.sbi_capital_securities.MainActivity
import com.example.sbi_capital_securities.R
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.webserver.WebServer
import java.time.Duration

/** The background portfolio refresh and the home-screen widget that shows it. */
@RunWith(RobolectricTestRunner::class)
class PortfolioWidgetJobTest {
    /**
     * Kept so the last test can hand a tap intent to the running activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Id returned by the shadow widget manager; widget() looks the view up by it.
     */
    private var widgetId = 0

    @Before
    fun start() {
        AppHarness.listen()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // The instance is bound to the provider with its real layout, so the provider's updates
        // redraw it.
        widgetId = shadowOf(AppWidgetManager.getInstance(activity)).createWidget(AppWidgetProvider::class.java, R.layout.activity_app_widget_provider)
    }

    @After
    fun reset() {
        // StreamingManager is a process-wide singleton, so a socket left open here would carry
        // into the next test.
        StreamingManager.getInstance().closeConnection()
        HttpConstants.isCrypto = false
        HttpConstants.isGcmEnable = true
        HttpConstants.session = ""
    }

    /**
     * Fetched anew on every call, so assertions see the latest view the provider pushed rather
     * than an earlier copy.
     */
    private fun widget(): View = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widgetId)
    private fun text(id: Int) = widget().findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = widget().findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun refreshesThePortfolioInTheBackgroundAndDrawsItsSums() {
        // Two equity holdings plus mutual-fund and NPS totals; the sums asserted below are built
        // from these.
        val holdings = JsonParser.parseString("""{
            "equity":[{"dispSym":"ACME","streamSym":"2885_NSE","qty":"10","atp":"100","close":"100"},
                      {"dispSym":"GLOBEX","streamSym":"11536_NSE","qty":"2","atp":"3000","close":"3200"}],
            "mutualFunds":{"currentValue":"2024.5","investmentValue":"1800","previousCloseValue":"1990","todaysPnl":"10"},
            "nps":{"currentValue":"500","previousCloseValue":"495","investmentValue":"400"}}""").asJsonObject
        // Port 0 takes a free port; the app id, cookie and key match what the session call below
        // sends.
        val web = WebServer(0, holdings, "APP1", "SESSION=abc", "secret-key-12345")
        val stream = AppHarness.tlsStreamServer()
        try {
            val cm = activity.getSystemService(ConnectivityManager::class.java)
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)

            AppHarness.call(activity, "donateUserLoggedInStatus", mapOf("isLoggedIn" to "true"))
            // Points the valuation request at the local server and the stream at the TLS server,
            // with encryption on and fixed MF and NPS unrealised P&L of 50 and 5 that feed the
            // sums below.
            AppHarness.call(activity, "donateSessionCookie", mapOf("url" to "http://127.0.0.1:${web.port}/valuation",
                "sessionCookie" to "SESSION=abc", "appID" to "APP1", "settleType" to "T1", "encryptionEnabled" to true,
                "encryptionKey" to "secret-key-12345", "socketHostUrl" to "localhost", "socketHostPort" to stream.port,
                "binaryStream" to true, "mfUnRealizedPNl" to 50.0, "npsUnRealizedPNl" to 5.0))
            AppHarness.call(activity, "donateAppState", mapOf("isBackGround" to "true"))
            // Advances the main looper's clock by 14 minutes, so work scheduled within that span,
            // such as the background refresh, runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14))

            val prefs = activity.getSharedPreferences("Home.Widget.Pref", Context.MODE_PRIVATE)
            // The save happens asynchronously, so the test polls for the stored JSON instead of
            // reading it at once.
            AppHarness.waitFor("portfolio saved", 30) { prefs.getString("donatePortFolioData", null) != null }
            AppHarness.waitFor("widget drawn") { shown(R.id.group3) }
            val saved = Gson().fromJson(prefs.getString("donatePortFolioData", null), Map::class.java)
            // The figures fit these sums, taking last prices of 105.50 and 3,210.25 for the two
            // symbols: current 10×105.50 + 2×3,210.25 + 2,024.5 + 500 = 10,000 (10.00K); invested
            // 1,000 + 6,000 + 1,800 + 400 = 9,200 (9.20K); unrealised 475.50 + 50 + 5 = 530.50,
            // which is 5.77% of 9,200; today 55 + 20.50 + 10 + 5 = 90.50, which is 0.92% of the
            // previous-close total of 9,885.
            assertEquals("530.50", saved["portFolioSum"])
            assertEquals("90.50", saved["todayPLSum"])
            assertEquals("0.92", saved["todayPLPercentage"])
            assertEquals("5.77", saved["unrealPLPerc"])
            assertEquals("10.00K", saved["totalPortfolioValue"])
            assertEquals("9.20K", saved["investmentValue"])
            // The widget shows the unrealised sum as its first value and wraps today's percentage
            // in brackets.
            assertEquals("530.50", text(R.id.text1_value))
            assertEquals("(0.92%)", text(R.id.today_percent))
            assertEquals("10.00K", text(R.id.total_portfolio_value))
            // The refresh's first stream request carries L1S, the streaming type that snapshot
            // mode sends.
            assert(stream.requests[0].contains("\"L1S\""))
        } finally {
            // Both servers are closed even when an assertion fails, so their ports and threads
            // don't outlast the test.
            web.close()
            AppHarness.closeStream(stream)
        }
    }

    @Test
    fun drawsEachWidgetStateFromTheDonatedValues() {
        // Logging out shows group4 with the trade-now button and the last-valuation string
        // resource.
        AppHarness.call(activity, "donateUserLoggedInStatus", mapOf("isLoggedIn" to "false"))
        AppHarness.waitFor("logged out") { shown(R.id.group4) && shown(R.id.trade_now) }
        assertEquals(activity.getString(R.string.last_valuation_message), text(R.id.last_valuation_time))

        // A failed portfolio call shows the error group, with the message passed in shown
        // unchanged.
        AppHarness.call(activity, "donatePortfolioAPIFailedStatus", mapOf("portfolioAPIFailed" to "true", "portfolioFailureMessage" to "Server down"))
        // Lets posted main-looper work run before polling for the error state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        AppHarness.waitFor("error") { shown(R.id.group6) }
        assertEquals("Server down", text(R.id.error_message))

        AppHarness.call(activity, "donateUserLoggedInStatus", mapOf("isLoggedIn" to "true"))
        // When logged in but with a failed valuation summary, the widget reuses group4 with the
        // text4_borde view and the last-valuation-time message.
        AppHarness.call(activity, "donateValuationSummaryStatus", mapOf("valuationSummaryFailed" to "true"))
        AppHarness.waitFor("valuation summary") { shown(R.id.group4) && shown(R.id.text4_borde) }
        assertEquals(activity.getString(R.string.last_valuation_time_message), text(R.id.last_valuation_time))

        AppHarness.call(activity, "donateValuationSummaryStatus", mapOf("valuationSummaryFailed" to "false"))
        // In the holdings state the donated strings are shown as given, and a negative today's P&L
        // turns today's percentage red.
        AppHarness.call(activity, "donatePortFolioDetails", mapOf("portFolioSum" to "530.50", "todayPLSum" to "-12.00",
            "unrealPLPerc" to "5.77", "todayPLPercentage" to "-0.20", "totalPortfolioValue" to "10.00K", "investmentValue" to "9.20K"))
        AppHarness.waitFor("holdings") { shown(R.id.group3) }
        assertEquals("-12.00", text(R.id.today_value))
        assertEquals("(-0.20%)", text(R.id.today_percent))
        assertEquals(activity.getColor(R.color.red), widget().findViewById<TextView>(R.id.today_percent).currentTextColor)
    }

    @Test
    fun widgetTapsReachDartOnAWarmAndOnAColdStart() {
        AppHarness.call(activity, "donateUserLoggedInStatus", mapOf("isLoggedIn" to "true"))
        AppHarness.call(activity, "donateValuationSummaryStatus", mapOf("valuationSummaryFailed" to "true"))
        AppHarness.waitFor("valuation summary") { shown(R.id.text4_borde) }

        // Warm start: the click starts an activity, and passing that intent to the running
        // activity through newIntent yields exactly one Dart call.
        widget().findViewById<View>(R.id.text4_borde).performClick()
        val tap = shadowOf(activity.application).nextStartedActivity
        controller.newIntent(tap)
        assertEquals(1, AppHarness.dartCalls("clickedFromNoHoldingsWidget").size)

        // Cleared so that single() below sees only the cold-start call.
        AppHarness.toDart.clear()
        // Cold start: a new activity built from the same intent still reports the tap, with the
        // channel and message arguments.
        Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        assertEquals(mapOf("channel" to "WidgetChannel", "message" to "EmptyMessage"),
            AppHarness.dartCalls("clickedFromNoHoldingsWidget").single().arguments)
    }
}
