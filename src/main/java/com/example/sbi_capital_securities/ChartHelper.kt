/*
 * Keeps one shared WebView that hosts the chart page and drives it from native code. preLoadChart
 * stores the base URL and parameters and configures the view. loadWebView, changeSymbol,
 * reloadSymbol and onThemeChange then hand the current symbol and theme to the page, either as a
 * URL-encoded JSON query or through the page's ChangeSymbolData function. streamChart forwards
 * live data once the page has asked for it through ChartIQInterface. All state sits in this
 * singleton's fields, so mMutableContext must be assigned before preLoadChart creates the view,
 * and preLoadChart must run before anything reads webView or chartUrl.
 */
package com.example.sbi_capital_securities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.MutableContextWrapper
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.portfolio.ChartIQParameters
import app.portfolio.SymbolData
import org.json.JSONArray
import org.json.JSONObject

@Keep
@SuppressLint("StaticFieldLeak")
object ChartHelper {
    /**
     * The WebView and the SSL dialog are both built from this context; it is lateinit, so reading
     * it before assignment throws.
     */
    lateinit var mMutableContext: MutableContextWrapper
    lateinit var webView: WebView

    /**
     * ChartIQInterface sets this on startStream and clears it on stopStream; streamChart drops
     * every update while it is false.
     */
    var isStreamStarted: Boolean = false

    /**
     * Does nothing without a live ChartActivity; otherwise it posts to the main thread, because it
     * can be reached from the JavaScript bridge thread, notifies MainActivity.methodChannel and
     * closes the chart screen.
     */
    fun invalidSession() {
        if (ChartActivity.instance != null) {
            Handler(Looper.getMainLooper()).post {
                MainActivity.methodChannel.invokeMethod("invalidSession", null)
                ChartActivity.instance?.finish()
            }
        }
    }

    class ChartWebViewClient : WebViewClient() {
        /**
         * The failing load is cancelled first; the dialog then offers only Cancel, whose listener
         * finishes the chart screen.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, e: SslError) {
            handler.cancel()
            val builder = AlertDialog.Builder(mMutableContext)
            builder.setMessage("Your connection is not secure")
            builder.setNegativeButton("Cancel", CancelClickListener())
            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Returning true stops the WebView from loading the URL itself. Only URLs containing the
         * TradingView address go to an ACTION_VIEW intent; if no app handles it, the exception is
         * swallowed and false lets the WebView load it in place.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?,
        ): Boolean {

                try {

                    // TradingView links open outside the chart
                    if (request?.url.toString().contains("https://www.tradingview.com")) {

                        val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString()))
                        ChartActivity.instance?.startActivity(myIntent)

                        return true
                    }

                } catch (ex: ActivityNotFoundException) {

                }

            return false
        }

        /**
         * Clicking resumes the load past the SSL error; the handler has to be non-null or the !!
         * throws.
         */
        class ProceedClickListener internal constructor(private val handler: SslErrorHandler?) :
            DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                handler!!.proceed()
            }
        }

        class CancelClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                ChartActivity.instance?.finish()
            }
        }
    }

    /**
     * Stream connection settings kept on the singleton; socketMode is lateinit and throws if read
     * before it is assigned.
     */
    lateinit var socketMode: String
    var socketHostUrl: String = "stream.example"
    var socketHostPort: Int = 8443
    var binaryStream: Boolean = true

    var chartIQParameters: ChartIQParameters = ChartIQParameters()
    lateinit var chartUrl: String
    /**
     * Decides both the bridge name and whether preLoadChart loads the page at once, so it must be
     * set before preLoadChart runs.
     */
    var isChartIQ = false

    var isInvalidSession: Boolean = false

    /**
     * While the page is still loading (progress below 100) it reloads with the symbol in the URL;
     * once the page has loaded it pushes the data into it through ChangeSymbolData instead.
     */
    fun changeSymbol(symbolObject: Map<*, *>) {

        chartIQParameters.symbolObject = SymbolData().fromMap(symbolObject)

        // Unlike preLoadChart, the "data=" prefix is encoded together with the JSON, so the page
        // receives a single encoded string.
        val data = Uri.encode("data=" + JSONObject(chartIQParameters.toMap()).toString())

        if (chartIQParameters.selectedTheme == "DARK") {
            webView.setBackgroundColor(Color.BLACK)

        }
        else {
            webView.setBackgroundColor(Color.WHITE)

        }

        if (webView.progress < 100) {
            loadWebView(symbolObject)
        } else {
            webView.evaluateJavascript(
                "ChangeSymbolData('$data');",
                null,
            )
        }
    }

    fun clearChart(){
        webView.evaluateJavascript(
            "clearChart();",
            null,
        )
    }

    @SuppressLint("WrongConstant")
    fun loadWebView(symbolObject: Map<*, *>) {

        chartIQParameters.symbolObject = SymbolData().fromMap(symbolObject)

        val data = Uri.encode("data=" + JSONObject(chartIQParameters.toMap()).toString())

        // In WebSettingsCompat, force-dark 2 means on and 0 means off; the setting is skipped on
        // WebViews without the feature.
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            if (chartIQParameters.selectedTheme == "DARK") {
                WebSettingsCompat.setForceDark(webView.settings,2);
            } else {
                WebSettingsCompat.setForceDark(webView.settings,0);
            }
        }

        // The parameters travel as the query string after chartUrl, which preLoadChart must
        // already have set.
        webView.loadUrl("$chartUrl?$data")

    }

    /**
     * Re-sends the stored parameters with the symbol unchanged and updates force-dark; unlike
     * changeSymbol it leaves the background colour alone and does not check load progress.
     */
    @SuppressLint("WrongConstant")
    fun onThemeChange() {

        val data = Uri.encode("data=" + JSONObject(chartIQParameters.toMap()).toString())

        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            if (chartIQParameters.selectedTheme == "DARK") {
                WebSettingsCompat.setForceDark(webView.settings,2);
            } else {
                WebSettingsCompat.setForceDark(webView.settings,0);
            }
        }

        webView.evaluateJavascript(
            "ChangeSymbolData('$data');",
            null,
        )

    }

    /**
     * Replaces the parameters from the map. It reuses the existing WebView, clearing its child
     * views, or creates one, then enables JavaScript and DOM storage, turns off caching and
     * registers ChartIQInterface.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun preLoadChart(baseUrl: String, data: Map<*, *>) {

        chartUrl = baseUrl

        chartIQParameters = ChartIQParameters().fromMap(data)

        val data = "data=" + Uri.encode(JSONObject(chartIQParameters.toMap()).toString())

        if (::webView.isInitialized){
            webView.removeAllViews()
        }
        else{
            webView = WebView(
                mMutableContext
            )
        }

        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The page reaches ChartIQInterface as window.chartIQ or window.tvChart; only the ChartIQ
        // page is loaded here, and other charts wait for loadWebView.
        if (isChartIQ) {
            webView.addJavascriptInterface(ChartIQInterface, "chartIQ")
        } else {
            webView.addJavascriptInterface(ChartIQInterface, "tvChart")
        }


        if (isChartIQ) {
            webView.loadUrl("$baseUrl?$data")
        }

        chartIQParameters.preloadChart = false

        webView.webViewClient = ChartWebViewClient()

    }

    /**
     * Parses the text with the toMap extension below and always pushes into the live page, without
     * a progress check; malformed JSON throws JSONException.
     */
    fun reloadSymbol(data: String?) {

        val symbolObject = JSONObject(data).toMap()
        chartIQParameters.symbolObject = SymbolData().fromMap(symbolObject)

        val data = Uri.encode("data=" + JSONObject(chartIQParameters.toMap()).toString())

        if (chartIQParameters.selectedTheme == "DARK") {
            webView.setBackgroundColor(Color.BLACK)

        }
        else {
            webView.setBackgroundColor(Color.WHITE)

        }

        webView.evaluateJavascript(
            "ChangeSymbolData('$data');",
            null,
        )

    }

    var firstTime: Boolean = true

    /**
     * webView.post moves the call onto the UI thread that evaluateJavascript needs. For example,
     * {"p":1} is sent as sendStreamingDataToChart("{\"p\":1}"); a null data becomes the string
     * "null".
     */
    fun streamChart(data: String?) {

        if (isStreamStarted) {
            webView.post {
                // Passed as a quoted JS string literal so the payload cannot break out of the call
                webView.evaluateJavascript(
                    "sendStreamingDataToChart(${JSONObject.quote(data.toString())});",
                    null
                )
            }

        }

    }

    /** Utils  */
    fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith {
        // Converts recursively: nested objects become maps and JSONObject.NULL becomes null. An
        // array is first keyed by index, so [5,"a"] becomes {"0":5,"1":"a"}, passed through toMap
        // so its elements convert too, and its values are read back as a list.
        when (val value = get(it)) {
            is JSONArray -> {
                val map = (0 until value.length()).associate { Pair(it.toString(), value[it]) }
                JSONObject(map).toMap().values.toList()
            }
            is JSONObject -> value.toMap()
            JSONObject.NULL -> null
            else -> value
        }
    }
}
