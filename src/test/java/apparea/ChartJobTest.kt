/*
 * A Robolectric test of the chart flow, driven through MainActivity's channel the way Dart would
 * call it. It preloads the shared chart web view, opens the chart screen, and streams quotes from
 * a local TLS server into both the page and the toolbar. It then checks that the page's studies
 * message opens a bottom sheet, and that the buy button calls back to Dart and closes the screen.
 */
package apparea

import android.app.Dialog
import android.webkit.WebView
import android.widget.TextView
import com.example.sbi_capital_securities.ChartActivity
import com.example.sbi_capital_securities.ChartHelper
import com.example.sbi_capital_securities.ChartIQInterface
import com.example.sbi_capital_securities.MainActivity
import com.example.sbi_capital_securities.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The chart: shared web view, chart screen, the page's bridge and level-1 quotes into the page. */
@RunWith(RobolectricTestRunner::class)
class ChartJobTest {
    /**
     * Each test instance gets its own server on a free port, serving the default two-symbol table.
     */
    private val stream = AppHarness.tlsStreamServer()

    @After
    fun stop() = AppHarness.closeStream(stream)

    /**
     * The symbol map the channel sends for 2885_NSE. Its ltp and change strings match the table
     * row (105.50 against a close of 100), so the toolbar agrees with the stream before any
     * update.
     */
    private val symbol = mapOf("exc" to "NSE", "streamSym" to "2885_NSE", "instrument" to "EQ", "id" to "2885", "expiry" to "",
        "asset" to "EQUITY", "excToken" to "2885", "baseSym" to "ACME", "precision" to 2, "dispSymbol" to "ACME",
        "lotSize" to "1", "multiplier" to "1", "optionType" to "", "strike" to "", "tickSize" to "0.05",
        "ltp" to "105.50", "change" to "5.50", "changePer" to "5.50")

    @Test
    fun showsTheChartAndStreamsQuotesIntoThePage() {
        AppHarness.listen()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.call(main, "preLoadChart", mapOf("url" to "https://chart.example/chart", "fromSettings" to false, "isChartIQ" to true,
            "data" to mapOf("appID" to "APP1", "sessionID" to "S1", "view" to "portrait", "selectedTheme" to "LIGHT",
                "symbolObject" to symbol, "platform" to "android", "isPreloadChart" to true)))
        val web: WebView = ChartHelper.webView
        // Preloading loads the chart URL with the symbol data appended as a data query parameter.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://chart.example/chart?data="))
        AppHarness.call(main, "changeChartTheme", mapOf("isChartIQ" to true))
        assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("ChangeSymbolData('"))

        AppHarness.call(main, "showChart", mapOf("symbolObject" to symbol, "firstTimeAfterLogin" to false,
            "chartUrl" to "https://chart.example/chart", "socketHostUrl" to "localhost", "socketHostPort" to stream.port,
            "binaryStream" to true, "isChartIQ" to true, "selectedTheme" to "LIGHT", "isAutoTheme" to false, "showCoach" to true))
        val chart = Robolectric.buildActivity(ChartActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("ACME", chart.findViewById<TextView>(R.id.scripName).text.toString())
        assertEquals("105.50", chart.findViewById<TextView>(R.id.ltp).text.toString())
        // The change text joins change and changePer: 5.50 and 5.50 give "5.50 (5.50%)".
        assertEquals("5.50 (5.50%)", chart.findViewById<TextView>(R.id.change).text.toString())

        // Acts as the page asking to start streaming; the first push evaluated in the page must
        // carry the table's 105.50 price.
        ChartIQInterface.postMessage("""{"id":"startStream"}""")
        AppHarness.waitFor("quote in the page") {
            shadowOf(web).lastEvaluatedJavascript.startsWith("sendStreamingDataToChart(") &&
                shadowOf(web).lastEvaluatedJavascript.contains("105.50")
        }
        // A row at 98 against a close of 100: change -2.00, percent -2/100 = -2.00%, drawn in the
        // negative colour.
        stream.setQuote("2885_NSE", AppHarness.row(98.0, 100.0))
        AppHarness.waitFor("new price on the toolbar") { chart.findViewById<TextView>(R.id.ltp).text.toString() == "98.00" }
        assertEquals("-2.00 (-2.00%)", chart.findViewById<TextView>(R.id.change).text.toString())
        assertEquals(chart.getColor(R.color.changeNegative), chart.findViewById<TextView>(R.id.change).currentTextColor)
        // A change whose text holds "0.00" without being zero keeps its sign's colour.
        stream.setQuote("2885_NSE", AppHarness.row(90.0, 100.0))
        AppHarness.waitFor("a change of -10.00") { chart.findViewById<TextView>(R.id.ltp).text.toString() == "90.00" }
        assertEquals(chart.getColor(R.color.changeNegative), chart.findViewById<TextView>(R.id.change).currentTextColor)

        ChartIQInterface.postMessage("""{"id":"studiesExceeded"}""")
        // waitFor runs the main looper until the latest dialog is a BottomSheetDialog.
        AppHarness.waitFor("studies sheet") { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        assertTrue((ShadowDialog.getLatestDialog() as Dialog).isShowing)

        chart.findViewById<TextView>(R.id.buy).performClick()
        // Exactly one buyTap reaches Dart, and the chart screen finishes itself.
        assertEquals(1, AppHarness.dartCalls("buyTap").size)
        assertTrue(chart.isFinishing)
    }
}
