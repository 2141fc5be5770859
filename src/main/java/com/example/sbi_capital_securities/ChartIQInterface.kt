/*
 * Takes calls from the chart page's JavaScript and turns them into native actions. postMessage
 * reads a message's id and toggles streaming, subscribes the current symbol, ends the session or
 * shows a bottom sheet.
 */
package com.example.sbi_capital_securities

import android.util.Log
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import org.json.JSONObject

@Keep
object ChartIQInterface {
    // Exposed to the chart page as "chartIQ" or "tvChart".

    @JavascriptInterface
    fun startStreaming() {

    }

    @JavascriptInterface
    fun invalidSession() {
        Log.e(ChartActivity::class.java.simpleName,"invalidSession")
    }

    /**
     * Runs on the WebView bridge thread; unknown ids are ignored, a message without an id throws
     * JSONException, and the return value is always false.
     */
    @JavascriptInterface
    fun postMessage(message: String?): Boolean {

        val id = JSONObject(message).getString("id")

        if (id == "startStream") {

            ChartHelper.isStreamStarted = true
            ChartActivity.instance?.subscribeCurrentSymbol()

        }

        if (id == "stopStream") {

            ChartHelper.isStreamStarted = false
        }

        if (id == "invalidSession") {
            ChartHelper.invalidSession()

        }

        if (id == "studiesExceeded") {
            ChartActivity.instance?.postBottomSheet()

        }

        return false
    }


}
