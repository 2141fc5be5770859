/*
 * Hosts the Flutter UI, answers its platform-channel calls, and keeps a home-screen widget's
 * portfolio figures current while the app is in the background. Calls on CHANNEL_NAME go through
 * handleMethodCall, which does three kinds of work: it stores session, streaming and P&L inputs on
 * the activity; it opens chart, IPO and chat screens; and it writes widget state to the
 * Home.Widget.Pref preferences before broadcasting DATA_CHANGED_ACTION to AppWidgetProvider. When
 * Dart reports the app went to background and a widget exists, a 14-minute CountDownTimer runs
 * sendPortfolioRequest. On success, portfolioObserver subscribes to level-one quotes,
 * onQuoteUpdate patches each holding, and updatePortfolio saves the summary once the count of
 * quote callbacks equals the count of subscribed ids, then restarts the timer. Replies to Dart use
 * the shared methodChannel created in configureFlutterEngine, and the companion's channel, timer
 * and counter are shared by all instances.
 */
package com.example.sbi_capital_securities

import android.Manifest
import moengage.flutter.MoEFlutterHelper
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.MutableContextWrapper
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.webkit.WebView
import android.widget.Toast
import com.example.easychatwebviewsdkmodule.sdkclasses.EasyChat
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brivibex.msxtream.interface_.Data
import com.brivibex.msxtream.model.IdPropertiesModel
import com.brivibex.msxtream.model.QuoteLevelOneResponse
import com.brivibex.msxtream.stream.SocketController
import com.brivibex.msxtream.stream.StreamingManager
import com.brivibex.msxtream.utils.config.StreamerConfig
import com.brivibex.msxtream.utils.constants.FieldKey
import com.brivibex.msxtream.utils.constants.SocketMode
import com.brivibex.network.model.response.BaseMainResponse
import com.brivibex.network.model.response.BaseResponse
import com.brivibex.network.webservice.IWebServiceObserver
import com.brivibex.network.webservice.WebService
import com.brivibex.push.utils.ShieldPush
import app.portfolio.MutualFunds
import app.portfolio.NativeViewFactory
import app.portfolio.PortfolioData
import app.portfolio.SymbolData
import app.portfolio.SymbolList
import app.portfolio.ValuationSummaryRequest
import g6.NpsAsset
import androidx.core.app.ActivityCompat
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.File
import java.io.Serializable
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import javax.crypto.spec.SecretKeySpec
import androidx.core.content.ContextCompat
import kotlin.math.abs
import kotlin.math.round
import kotlin.system.exitProcess
import androidx.annotation.NonNull
import androidx.annotation.RequiresApi
import org.jose4j.jwe.JsonWebEncryption
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwx.JsonWebStructure

class MainActivity : FlutterFragmentActivity() {

    /**
     * Request code matched in onActivityResult for the web view file chooser; other request codes
     * reach only the superclass.
     */
    private val FILE_CHOOSER_REQUEST = 1
    private val CAMERA_REQUEST_CODE = 2
    /**
     * Set to true when donateAppState starts a background cycle and cleared when the app returns
     * to the foreground; it records that a cycle was started, not that a quote subscription
     * succeeded.
     */
    var isSubscribed = false

    /**
     * The endpoint here and the session cookie, app id, settle type and encryption fields below
     * are filled by the donateSessionCookie call and read by sendPortfolioRequest, so that call
     * must come before the polling timer fires.
     */
    var url: String = ""
    /**
     * Set by openEasyChat; onConfigurationChanged re-applies the Automatic chat theme only while
     * it is true.
     */
    var isAutomaticTheme: Boolean = false

    /**
     * Both values come from donateSessionCookie and stay 0.0 until then; updatePortfolio and
     * computeReturnPercent add them to the equity figures.
     */
    var mfUnrealizedPnl: Double = 0.0
    var npsUnrealizedPnl: Double = 0.0


    /**
     * Kept from the last donatePortfolioAPIFailedStatus call and shown on the widget when the
     * portfolio request fails with SC0038; empty if that call never came.
     */
    var portfolioFailureMessage: String = ""

    /**
     * 60,000 ms, the tick interval of the polling timer.
     */
    private val RETRY_INTERVAL_MS = 1000L * 60
    /**
     * 840,000 ms, the full countdown before onFinish sends a portfolio request.
     */
    private val TIMEOUT_MS = 14 * 60 * 1000L

    /**
     * Receives the result of sendPortfolioRequest. A success with infoID "0" either subscribes to
     * quotes for every holding that has a stream id or, when none has one, saves the summary
     * straight away; failures update widget state by info id.
     */
    private val portfolioObserver: IWebServiceObserver<PortfolioData> = object : IWebServiceObserver<PortfolioData> {
        override fun onSuccessfulApi(response: BaseResponse<*>, data: PortfolioData) {
            // Handle successful API response
            if(SocketController.isConnectionClosed){
                // updatePortfolio closes the streaming connection at the end of each cycle, so the
                // next cycle finds it closed and reopens it here before enabling snapshot mode.
                StreamingManager.getInstance().initConnection()
            }
            StreamingManager.getInstance().enableSnapshot()

            // Holdings whose stream id is null are skipped; an empty string is still added to the
            // list.
            var snapshotIdList = ArrayList<String>()
            data.equity2?.symbolList2?.forEach { symbolList ->
                symbolList.symbolValue?.symbolValue?.streamStymbolValue?.let {
                    snapshotIdList.add(
                        it
                    )
                }
            }
            // Example: three holdings with ids go to subscribeQuotes, and the save waits for three
            // quote callbacks. With no ids, counter is reset and updatePortfolio(data, 0) saves at
            // once because 0 equals 0. Any other infoID on success does nothing.
            if(response.infoID == "0" && snapshotIdList.size > 0) {
                subscribeQuotes(snapshotIdList, data)
            } else if(response.infoID == "0") {
                counter = 0
                updatePortfolio(data, 0)
            }
        }

        // Only three info ids are handled; any other failure leaves widget state and the timer as
        // they are.
        override fun onFailureApi(infoId: String, error: String) {
            // Handle API failure
            when(infoId){
                "SC0005" -> {
                    // SC0005 stores valuationSummary "true" and sends it as an extra, stops
                    // polling, then removes the stored error, since putString with null removes
                    // the key.
                    val preferences: SharedPreferences? = getSharedPreferences("Home.Widget.Pref", Context.MODE_PRIVATE)
                    preferences?.edit()?.putString("valuationSummary", "true")?.commit()

                    val displayIntent = Intent(this@MainActivity, AppWidgetProvider::class.java)
                    displayIntent.action = DATA_CHANGED_ACTION
                    displayIntent.putExtra("valuationSummary", "true")
                    this@MainActivity.sendBroadcast(displayIntent)
                    countDownTimer.cancel()
                    preferences?.edit()?.putString("errorMessage", null)?.commit()
                }
                "SC0038" -> {

                    // The timer is not cancelled on this code, so polling can go on after the
                    // error is shown.
                    this@MainActivity.showError(portfolioFailureMessage)
                }
                "SC0014" -> {

                    // SC0014 records the logged-out state for the widget, stops polling and
                    // removes any stored error.
                    val preferences: SharedPreferences? = getSharedPreferences("Home.Widget.Pref", Context.MODE_PRIVATE)
                    preferences?.edit()?.putString("isLogedIn", "false")?.commit()

                    val displayIntent = Intent(this@MainActivity, AppWidgetProvider::class.java)
                    displayIntent.action = DATA_CHANGED_ACTION
                    this@MainActivity.sendBroadcast(displayIntent)
                    countDownTimer.cancel()
                    preferences?.edit()?.putString("errorMessage", null)?.commit()
                }
            }
        }
    }


    var encryptionEnabled: Boolean = false
    var sessionCookie: String = ""
    var encryptionKey: String = ""
    var appId: String = ""
    var settleType: String = ""
    lateinit var dataObject: Map<*, *>


    /**
     * Set by the preLoadChart call and consumed once by showChart, which reloads the non-ChartIQ
     * chart and resets it to false.
     */
    var fromSettings: Boolean = false

    /**
     * Companion members are static: the channel, timer, last pending result and quote counter are
     * shared by every MainActivity instance and outlive re-creation until replaced.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var ipoWebView: WebView
        const val PUBLISHER_KEY: String = "MSIL_PUBLISHER"
        const val PUSH_FROM_KEY: String = "PUSH_FROM"
        const val THEME_COLOR = "#00A7E1"
        const val CHANNEL_NAME = "SBICAPFlutterChannel"
        const val IS_FRESH_LAUNCH_KEY = "IS_FRESH_LAUNCH"
        const val HANDLE_NOTIFICATION_METHOD = "handleNotificationClick"
        const val PRELOAD_CHART_METHOD = "preLoadChart"
        const val SHOW_CHART_METHOD = "showChart"
        const val SOCKET_HOST_URL_KEY = "socketHostUrl"
        const val SOCKET_HOST_PORT_KEY = "socketHostPort"
        const val BINARY_STREAM_KEY = "binaryStream"
        const val CHART_URL_KEY = "chartUrl"
        /**
         * Created in configureFlutterEngine; every native-to-Dart call in this class goes through
         * it, so they all need that method to have run first.
         */
        lateinit var methodChannel: MethodChannel
        /**
         * Created by startPollingTimer in onCreate; calling cancel and then start restarts the
         * full 14-minute countdown.
         */
        lateinit var countDownTimer: CountDownTimer
        /**
         * Overwritten by every incoming call; only the isDeviceRooted branch replies through it.
         */
        lateinit var rawResult: MethodChannel.Result
        const val DATA_CHANGED_ACTION = ("android.appwidget.action.DATA_CHANGED")
        /**
         * Copied from the showChart arguments and passed on to ChartActivity.
         */
        var showCoach: Boolean = false
        /**
         * Counts level-one quote callbacks in the current cycle; updatePortfolio saves and resets
         * it to 0 when it equals the number of subscribed ids.
         */
        var counter = 0

        /**
         * Dispatches one Dart call by method name. Arguments are read with unchecked casts and
         * `!!`, so a missing key or a value of another type throws instead of replying to Dart;
         * unknown names get notImplemented.
         */
        private fun handleMethodCall(
            activity: MainActivity,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            rawResult = result
            when (call.method) {
                // Sets the context wrapper and ChartIQ flag on ChartHelper before preloading, and
                // keeps fromSettings and chartUrl on the activity for the next showChart.
                PRELOAD_CHART_METHOD -> {
                    val arguments = call.arguments as Map<String, Any>
                    val chartUrl = arguments["url"] as String
                    activity.fromSettings = arguments["fromSettings"] as Boolean
                    val data = arguments["data"] as Map<String, Any>
                    ChartHelper.mMutableContext = MutableContextWrapper(activity)
                    ChartHelper.isChartIQ = arguments["isChartIQ"] as Boolean
                    ChartHelper.preLoadChart(chartUrl, data)
                    activity.chartUrl = chartUrl
                }
                SHOW_CHART_METHOD -> {
                    val arguments = call.arguments as Map<String, Any>
                    val symbol = arguments["symbolObject"] as Map<String, Any>
                    val isFirstTimeAfterLogin = arguments["firstTimeAfterLogin"] as Boolean
                    var isThemeChanged = false
                    ChartHelper.chartIQParameters.view = "portraitExpand"

                    ChartHelper.chartUrl = arguments["chartUrl"] as String
                    // An empty socketHostUrl falls back to a fixed default host; a null value
                    // fails at the cast.
                    if(arguments["socketHostUrl"] as String == ""){
                        ChartHelper.socketHostUrl = "mobstream.acme.example"
                    }
                    else{
                        ChartHelper.socketHostUrl = arguments["socketHostUrl"] as String
                    }
                    ChartHelper.socketHostPort = arguments["socketHostPort"] as Int
                    ChartHelper.binaryStream = arguments["binaryStream"] as Boolean
                    ChartHelper.isChartIQ = arguments["isChartIQ"] as Boolean
                    val selectedTheme = arguments["selectedTheme"] as String
                    val isAutoTheme = arguments["isAutoTheme"] as Boolean
                    showCoach = arguments["showCoach"] as Boolean
                    ChartHelper.clearChart()
                    // The non-ChartIQ web view is reloaded only right after login or after a
                    // preload flagged fromSettings, and that flag is consumed here.
                    if (!ChartHelper.isChartIQ) {
                        if (isFirstTimeAfterLogin || activity.fromSettings) {
                            ChartHelper.chartIQParameters.selectedTheme = selectedTheme
                            ChartHelper.loadWebView(symbol)
                            activity.fromSettings = false
                        }
                    }

                    // Compared with the theme stored on ChartHelper. Take a non-ChartIQ chart
                    // after a fromSettings preload that is not the first login: the theme was
                    // already stored by the step above, so the names match and only changeSymbol
                    // runs. Right after login this branch runs regardless of the theme.
                    if (selectedTheme != ChartHelper.chartIQParameters.selectedTheme || isFirstTimeAfterLogin) {
                        isThemeChanged = true
                        ChartHelper.chartIQParameters.selectedTheme = selectedTheme
                        val symbolData: SymbolData = SymbolData().fromMap(symbol)
                        ChartHelper.chartIQParameters.symbolObject = symbolData
                        ChartHelper.onThemeChange()
                    } else {
                        ChartHelper.changeSymbol(symbol)
                    }

                    // The symbol map travels to ChartActivity as a Gson JSON string, together with
                    // the auto-theme, coach and theme-changed flags.
                    val intent = Intent(activity, ChartActivity::class.java)
                    val jsonCodec = Gson()
                    intent.putExtra("symbol", jsonCodec.toJson(symbol))
                    intent.putExtra("isAutoTheme", isAutoTheme)
                    intent.putExtra("showCoach", showCoach)
                    intent.putExtra("isThemeChanged", isThemeChanged)
                    activity.startActivity(intent)
                }
                "changeChartTheme" -> {
                    val arguments = call.arguments as Map<String, Any>
                    val isChartIQ = arguments["isChartIQ"] as Boolean

                    if (isChartIQ) {
                        ChartHelper.onThemeChange()
                    }
                }
                "playIntegrityAPI" -> {
                    // All three keys are required. The outcome reaches Dart later as a "success"
                    // or "failed" call on methodChannel, not through result.
                    val nonce = call.argument<String>("nonce")
                    val privateKey = call.argument<String>("decryptionKey")
                    val publicKey = call.argument<String>("verificationKey")
                    activity.requestIntegrityToken(nonce!!, privateKey!!, publicKey!!)
                }
                "shieldInit" -> {
                    // Tells Dart about an existing widget before push setup; initShieldPush then
                    // replies true.
                    activity.notifyWidgetAdded()
                    val secretKey: String = call.argument<String>("secretKey")!!
                    val isCrypto = call.argument<Boolean>("isCrypto")
                    activity.initShieldPush(isCrypto!!, secretKey, result)
                }
                "shieldRegistration" -> {
                    // All five values are required; a null one fails at `!!`.
                    val appID: String = call.argument<String>("appID")!!
                    val mobileNo: String = call.argument<String>("username")!!
                    val userType: String = call.argument<String>("userType")!!
                    val regUrl: String = call.argument<String>("regUrl")!!
                    val appVersion = call.argument<String>("appversion")
                    activity.registerShield(appID, mobileNo, userType, regUrl, appVersion!!, result)
                }

                "donateSessionCookie" -> {

                    val arguments = call.arguments as Map<String, Any>
                    // Stores the session inputs for later portfolio requests and points the
                    // streamer at the given host and port over TLS. The two P&L values must arrive
                    // as doubles or the cast throws.
                    activity.url = arguments["url"] as String
                    activity.sessionCookie = arguments["sessionCookie"] as String
                    activity.appId = arguments["appID"] as String
                    activity.settleType = arguments["settleType"] as String
                    activity.encryptionEnabled = arguments["encryptionEnabled"] as Boolean
                    activity.encryptionKey = arguments["encryptionKey"] as String

                    StreamerConfig.socketHostUrl = call.argument<String>("socketHostUrl")!!
                    StreamerConfig.socketMode = SocketMode.TLS
                    StreamerConfig.socketHostPort = call.argument<Int>("socketHostPort")!!
                    StreamerConfig.binaryStream = call.argument<Boolean>("binaryStream")!!
                    activity.mfUnrealizedPnl = arguments["mfUnRealizedPNl"] as Double
                    activity.npsUnrealizedPnl = arguments["npsUnRealizedPNl"] as Double
                }
                "checkPermissions" -> {
                    // Requests the camera permission only when it is not yet granted.
                    if (ContextCompat.checkSelfPermission(activity.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), activity.CAMERA_REQUEST_CODE)
                    }
                }
                "donatePortFolioDetails" -> {

                    val arguments = call.arguments as Map<String, Any>
                    // Copies the map so a "time" entry can be added. Its format is day, short
                    // month name, two-digit year, two spaces, then 12-hour time with an English
                    // AM/PM marker.
                    val dataMap = arguments.toMutableMap()
                    dataMap["time"] = SimpleDateFormat("d MMM yy").format(Date()) + "  " + SimpleDateFormat("hh:mm aaa", Locale.ENGLISH).format(Date())

                    activity.saveDonatePortfolio(dataMap)
                }
                "donatePortfolioAPIFailedStatus" -> {
                    val arguments = call.arguments as Map<String, Any>
                    val portfolioAPIFailed = arguments["portfolioAPIFailed"] as String
                    activity.portfolioFailureMessage = arguments["portfolioFailureMessage"] as String
                    // The message is stored even when portfolioAPIFailed is not "true"; the widget
                    // error is posted 100 ms later on the main thread.
                    if(portfolioAPIFailed == "true") {
                        val handle = Handler(Looper.getMainLooper())
                        handle.postDelayed( {
                            activity.showError(activity.portfolioFailureMessage)
                        }, 100)
                    }
                }
                "donateUserLoggedInStatus" -> {
                    val arguments = call.arguments as Map<String, Any>
                    val isLoggedIn = arguments["isLoggedIn"] as String
                    val preferences: SharedPreferences? = activity.getSharedPreferences("Home.Widget.Pref", Context.MODE_PRIVATE)
                    // The flag is saved as the string received. Only "false" triggers a widget
                    // refresh, and any stored error is removed in both cases.
                    preferences?.edit()?.putString("isLogedIn", isLoggedIn)?.commit()
                    if(isLoggedIn == "false") {
                        val displayIntent = Intent(activity, AppWidgetProvider::class.java)
                        displayIntent.action = DATA_CHANGED_ACTION
                        activity.sendBroadcast(displayIntent)
                    }

                    preferences?.edit()?.putString("errorMessage", null)?.commit()
                }
                "donateValuationSummaryStatus" -> {

                        val arguments = call.arguments as Map<String, Any>
                        val valuationSummaryFailed = arguments["valuationSummaryFailed"] as String
                            val preferences: SharedPreferences? = activity.getSharedPreferences("Home.Widget.Pref", Context.MODE_PRIVATE)
                            // Stored and broadcast whatever the value; the stored error is removed
                            // only for "true".
                            preferences?.edit()?.putString("valuationSummary", valuationSummaryFailed)?.commit()

                            val displayIntent = Intent(activity, AppWidgetProvider::class.java)
                            displayIntent.action = DATA_CHANGED_ACTION
                            displayIntent.putExtra("valuationSummary", valuationSummaryFailed)
                            activity.sendBroadcast(displayIntent)
                            if(valuationSummaryFailed == "true") {
                                preferences?.edit()?.putString("errorMessage", null)?.commit()
                        }
                }
                "openEasyChat" -> {

                    val arguments = call.arguments as Map<String, Any>
                    val currentTheme = arguments["theme"] as String
                    activity.isAutomaticTheme = arguments["isAutomatic"] as Boolean
                    // Automatic takes priority over the theme string, and any value other than
                    // "dark" selects Light.
                    if (activity.isAutomaticTheme) {
                        EasyChat.setTheme("Automatic")
                    } else if (currentTheme == "dark") {
                        EasyChat.setTheme("Dark")
                    } else {
                        EasyChat.setTheme("Light")
                    }
                    // Theme and client id must be set before showBot opens the chat on this
                    // activity's fragment manager.
                    val clientId: String = call.argument<String>("client_id")!!
                    EasyChat.setClientId(clientId)
                    EasyChat.showBot(activity.supportFragmentManager, activity)
                }
                "chatbot_android_init" -> {

                    // The bot id is fixed. The URL and token are required arguments and must be
                    // set before verifyAccessToken runs.
                    EasyChat.setBot_id("1")
                    val token: String = call.argument<String>("chatboturl")!!

                    EasyChat.setBase_url(token)
                    val token1: String = call.argument<String>("chatbottoken")!!

                    EasyChat.setAccess_token(token1)
                    EasyChat.verifyAccessToken(activity)
                }
                "isDeviceRooted" -> {
                    println("isDeviceRooted ${activity.isDeviceRooted()}")
                    rawResult.success(activity.isDeviceRooted())
                }
                "donateAppState" -> {
                    val arguments = call.arguments as Map<String, Any>
                    val isBackGround = arguments["isBackGround"] as String
                    // Acts only when at least one widget instance exists. "true" restarts the
                    // countdown. "false" stops it and, if a cycle had started, drops the "Quote1"
                    // subscription and leaves snapshot mode; other strings only set the observer
                    // flag.
                    if(activity.hasWidgetAdded()) {
                    StreamingManager.setDisableLifecycleObserver(true)
                    if(isBackGround == "true"){
                        countDownTimer.cancel()
                        countDownTimer.start()
                        activity.isSubscribed = true

                    }
                    else if(isBackGround == "false"){
                        countDownTimer.cancel()
                        if(activity.isSubscribed){
                            StreamingManager.getInstance().unSubscribeLevel1("Quote1")
                            StreamingManager.getInstance().disableSnapshot()
                            activity.isSubscribed = false
                        }
                    }
                    }
                }
                "locPermissionAlert" -> {
                    activity.checkLocationEnabled()
                }
                "exitApp" -> {
                    // finish is requested first, then exitProcess(0) ends the whole process at
                    // once.
                    activity.closeActivity()
                    exitProcess(0)
                }
                "showIPO" -> {
                    val arguments = call.arguments as Map<String, Any>
                    val url = arguments["url"] as String
                    val params = arguments["params"] as String
                    val title = arguments["title"] as String
                    val isAutoTheme = arguments["isAutoTheme"] as Boolean
                    val currentTheme = arguments["currentTheme"] as String
                    // Passes the page, POST params, title and theme settings to IpoActivity as
                    // extras.
                    val intent = Intent(activity,IpoActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("params", params)
                    intent.putExtra("title", title)
                    intent.putExtra("isAutoTheme", isAutoTheme)
                    intent.putExtra("currentTheme", currentTheme)
                    activity.startActivity(intent)
                }
                "loadUrl" ->{
                    val arguments = call.arguments as Map<String, Any>
                    val params = arguments["params"] as String
                    // With an empty params string the link is loaded with a plain load; otherwise
                    // the UTF-8 bytes of params are sent as a POST body.
                    if(params.isEmpty()) {
                        ipoWebView.loadUrl(arguments["link"] as String)
                    } else {
                        ipoWebView.postUrl(arguments["link"] as String, (arguments["params"] as String).toByteArray())
                    }
                }
                "openUpiApps" ->{
                    val arguments = call.arguments as Map<String, Any>
                    val uri = arguments["uri"] as String
                    activity.openUpiApp(uri)
                }
                else -> result.notImplemented()
            }
        }

        /**
         * Called for each item streamed on the "Quote1" subscription; other Data types are ignored
         * and not counted. Every QuoteLevelOneResponse raises counter, even one with null fields,
         * which then changes no row. portfolioResponse is patched in place, so later quotes build
         * on earlier ones. updatePortfolio runs after every quote but saves only when counter
         * reaches snapshotIdList.size.
         */
        private fun onQuoteUpdate(
            portfolioResponse: PortfolioData,
            activity: MainActivity,
            snapshotIdList: List<String>,
            data: Data
        ) {
                when(data){
                    is QuoteLevelOneResponse ->{
                        counter++
                        if (portfolioResponse.equity2?.symbolList2 != null) {
                            // All four values must be non-null for any row to change.
                            if (data.ltp != null && data.chng != null && data.chngPer != null && data.close != null) {
                                for ((i, value) in portfolioResponse.equity2?.symbolList2!!.withIndex()) {
                                    // A row with a null streamStymbolValue does not match. Every row
                                    // whose id matches data.symbol is updated, so duplicate rows
                                    // all receive the quote.
                                    if (portfolioResponse.equity2?.symbolList2!![i].symbolValue?.symbolValue?.streamStymbolValue == data.symbol) {
                                        portfolioResponse.equity2?.symbolList2!![i].symbolValue?.ltpValue = data.ltp
                                        portfolioResponse.equity2?.symbolList2!![i].symbolValue?.chng = data.chng
                                        portfolioResponse.equity2?.symbolList2!![i].symbolValue?.chngPer =
                                            data.chngPer
                                        portfolioResponse.equity2?.symbolList2!![i].symbolValue?.closeValue = data.close
                                    }
                                }
                            }
                        }
                        activity.updatePortfolio(portfolioResponse, snapshotIdList.size)
                    }
                }
            }

        // Decrypts the integrity token (JWE) with the AES key, then verifies the inner JWS with the EC public key.
        private fun decryptIntegrityToken(
            privateKey: String,
            publicKey: String,
            response: IntegrityTokenResponse
        ) {
            // The decryption key is Base64 of raw bytes used directly as the AES key, so its
            // decoded length sets the AES key size.
            val encodedHasCode = Base64.decode(privateKey, Base64.DEFAULT)
            val aesKey = SecretKeySpec(encodedHasCode, 0, encodedHasCode.size, "AES")

            // The verification key must be Base64 of an X.509 SubjectPublicKeyInfo encoding of an
            // EC key, or generatePublic throws.
            val decodedPublicKey = Base64.decode(publicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance("EC")
            val publicKeyObj: PublicKey = keyFactory.generatePublic(X509EncodedKeySpec(decodedPublicKey))

            // The token must be a compact JWE; any other structure fails the cast, and
            // requestIntegrityToken reports that as "failed".
            val jweObject4 = JsonWebStructure.fromCompactSerialization(response.token()) as JsonWebEncryption
            jweObject4.key = aesKey
            val structuredJWT = jweObject4.payload

            // The decrypted payload is itself a compact JWS. Its payload, read with the EC key
            // set, is sent to Dart as the "success" argument.
            val jweObject2 = JsonWebStructure.fromCompactSerialization(structuredJWT) as JsonWebSignature
            jweObject2.key = publicKeyObj
            val publicJwtPayload = jweObject2.payload
            methodChannel.invokeMethod("success", publicJwtPayload)
        }

        /**
         * Sends the exception message, which can be null, to Dart as "failed".
         */
        fun onIntegrityFailure(e: Exception) {
            methodChannel.invokeMethod("failed", e.message)
        }
    }

    private fun isNightMode(currentNightMode: Configuration): Boolean {
        // `and` binds tighter than `==`, so uiMode is masked to its night bits first; only
        // UI_MODE_NIGHT_YES counts, and an undefined night mode counts as day.
        return currentNightMode.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. Yes opens the system location
     * settings without closing the dialog's activity, and No only dismisses.
     */
    private fun showLocationDialog(): Unit {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage("To continue, turn on device location, which uses Google's location service")
            .setCancelable(false)
            .setPositiveButton("Yes",
                DialogInterface.OnClickListener { dialog, id ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
            })
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Passed as a function reference to ShieldPush in registerShield; it forwards the string it
     * receives, with the application context, to Yd.ShieldRegistrationHandler.
     */
    private fun shieldRegCallback(middleSc: String) {
        Yd.ShieldRegistrationHandler.getInstance().handleRegistration(applicationContext, middleSc)
    }

    //Work related to home widget.
    private fun updatePortfolio(portfolioResponse: PortfolioData, snapshotListSize: Int) {
        // netPosition stays empty when equity2 is null, so every equity-based figure below is 0 or
        // "--".
        var netPosition = ArrayList<SymbolList>()
        val productResponse = portfolioResponse.mutualFunds2
        val npsResponse = portfolioResponse.nps2

        if (portfolioResponse.equity2 != null) {
            netPosition = portfolioResponse.equity2?.symbolList2!!
        }

        if (portfolioResponse.currency2 != null) {
            portfolioResponse.currency2?.symbolList2!!
        }

        if (portfolioResponse.derivatives2 != null) {
            portfolioResponse.derivatives2?.symbolList2!!
        }

        // Example: 10 shares at ltp 152.00 plus a MutualFunds currentValueRaw of "2,000.00" give
        // 3520.0. That becomes "3520.00" and then "3.52K". A total of exactly 0.0 stays "--".
        var totalPortfolio = totalPortfolioValue(netPosition, productResponse, npsResponse)
        if(totalPortfolio != "--") {
            totalPortfolio = "%.2f".format(Locale.US, totalPortfolio.toDouble())
            totalPortfolio = formatVolume(totalPortfolio)
        }
        // Without a MutualFunds section, mfUnrealizedPnl and npsUnrealizedPnl are not added. With
        // one, they are added to the equity profit unless that profit is "--"; for example 120.00
        // + 30.5 + 0.0 gives "150.50".
        var todayPNL =
            if(productResponse == null)
                todayPNL(netPosition)
            else {
                val todayPnlSum = todayPNL(netPosition)
                if(todayPnlSum == "--") "--" else {
                    val todayPnlSumDouble = todayPnlSum.toDouble() + mfUnrealizedPnl + npsUnrealizedPnl
                    "%.2f".format(Locale.US, todayPnlSumDouble)
                }
            }
        if(todayPNL != "--") {
            todayPNL = formatVolume(todayPNL)
        }

        var summaryDetailsResponse = portfolioResponse.summary2
        val investmentValue = summaryDetailsResponse?.investmentValueRaw
        // The percentage comes from the equity rows plus mfUnrealizedPnl and npsUnrealizedPnl,
        // divided by investmentValue; with no equity rows it is 0.
        val unrealizedPNL = computeReturn(
            investmentValue,
            portfolioResponse.mutualFunds2,
            "%f".format(mfUnrealizedPnl),
            portfolioResponse.equity2?.symbolList2
        )
        // summary2.investmentValueRaw is dereferenced with !! below, so it must be present or
        // updatePortfolio throws. A missing MF or NPS section counts as a zero previous close.
        val unrealizedPNLValue = unrealizedPNL(netPosition, productResponse, npsResponse)
        // unrealizedPNL turns NaN or infinite sums into 0.0, so this always formats a finite
        // number.
        var unrealizedPNLSum = "%.2f".format(Locale.US, unrealizedPNLValue)
        unrealizedPNLSum = formatVolume(unrealizedPNLSum)

        val todaysPlPercentSum = computePortfolioPercent(netPosition, productResponse, unrealizedPNLValue, npsResponse)

        val investmentValueLatest = formatVolume(portfolioResponse.summary2?.investmentValueRaw!!)
        val timestamp = SimpleDateFormat("d MMM yy").format(Date()) + "  " + SimpleDateFormat("hh:mm aaa", Locale.ENGLISH).format(Date())

        // portFolioSum holds profit against average trade price plus the activity's P&L fields.
        // todayPLSum holds the change against previous close plus MutualFunds todaysPnlRaw and the
        // NPS change, and todayPLPercentage is that change over the previous-close base.
        // unrealPLPerc is profit over investmentValue in percent; total value, investment value
        // and time follow.
        val dataMap = LinkedHashMap<String, String>()
        dataMap["portFolioSum"] = todayPNL
        dataMap["todayPLSum"] = unrealizedPNLSum
        dataMap["todayPLPercentage"] = todaysPlPercentSum
        dataMap["unrealPLPerc"] = "%.2f".format(Locale.US, unrealizedPNL.toDouble())
        dataMap["totalPortfolioValue"] = totalPortfolio
        dataMap["investmentValue"] = investmentValueLatest
        dataMap["time"] = timestamp

        // Saves only when the number of quote callbacks equals the number of subscribed ids;
        // earlier calls just recompute. After saving, streaming is closed and, if a widget exists,
        // the 14-minute countdown restarts.
        if(counter == snapshotListSize) {
            StreamingManager.getInstance().unSubscribeLevel1("Quote1")
            StreamingManager.getInstance().closeConnection()
            saveDonatePortfolio(dataMap)

            if(hasWidgetAdded()){
                countDownTimer.cancel()
                countDownTimer.start()
            }
            counter = 0
        }
    }


    /**
     * Shortens a decimal string by counting digits before the point, ignoring commas and minus
     * signs. "999.50" stays as is, "45600.00" becomes "45.60K", "-250000.00" becomes "-2.50L" and
     * "123456789.00" becomes "12.35Cr". A zero value or more than 12 digits gives "0.00".
     */
    private fun formatVolume(volume: String): String {
        return when(volume.toDouble() == 0.0) {
            true -> "0.00"
            else -> when(volume.replace(",", "").replace("-", "").split(".")[0].length) {
                in 1..3 -> volume
                in 4..5 -> "%.2f".format(volume.toDouble() / 1000) + "K"
                in 6..7 -> "%.2f".format(volume.toDouble() / 100000) + "L"
                in 8..12 -> "%.2f".format(volume.toDouble() / 10000000) + "Cr"
                else -> {
                    print("default")
                    "0.00"
                }
            }
        }
    }

    @RequiresApi(26)
    private fun createNotificationChannel() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = "Android"
        val descriptionText = "Acme Home Widget"
        val importance = NotificationManager.IMPORTANCE_LOW
        val channelId: String = "test_channel_01"
        val mChannel = NotificationChannel(channelId, name, importance)
        mChannel.description = descriptionText
        mChannel.enableLights(true)
        mChannel.setShowBadge(true)
        notificationManager.createNotificationChannel(mChannel)
    }

    /**
     * Initializes push with this package, a small icon resource name, a large icon drawn by
     * createAppIconBitmap, and MainActivity as the class opened on a tap. It also passes the
     * crypto flag and key from Dart, then sets the title colour and stack behaviour and replies
     * true.
     */
    private fun initShieldPush(
        isCrypto: Boolean,
        secretKey: String,
        result: MethodChannel.Result
    ): Unit {
        val shieldPush: ShieldPush? = ShieldPush(this)
        shieldPush!!.initialize(
            packageName = getPackageName(),
            smallIcon = "ic_stat_sbilogo",
            largeIcon = createAppIconBitmap(R.drawable.notification_icon),
            redirectClass = MainActivity::class.java.getName(),
            isPushCrypto = isCrypto, secretKey = secretKey
        )

        ShieldPush(this).setCustomPushTitleColor(Color.parseColor(THEME_COLOR))
        //Keep the activity stack when a notification is clicked; the push is handled from the intent extras
        ShieldPush(this).setClearStackOnNotificationClick(false)
        result.success(true)
    }

    /**
     * Registers the user with the given id, type, URL and app version. Dart gets true as soon as
     * register returns, and the registration outcome goes to shieldRegCallback.
     */
    private fun registerShield(
        appID: String,
        mobileNo: String,
        userType: String,
        regUrl: String,
        appVersion: String,
        result: MethodChannel.Result
    ): Unit {
        val shieldPush: ShieldPush? = ShieldPush(this, appID, ::shieldRegCallback)
        shieldPush!!.register(mobileNo, userType, regUrl, appVersion)
        result.success(true)
    }

    /**
     * "Quote1" is the id later unsubscribed in updatePortfolio and donateAppState. Each received
     * item goes to onQuoteUpdate with the same portfolio object and id list; the ids are copied
     * into a new ArrayList for the call.
     */
    private fun subscribeQuotes(
        snapshotIdList: List<String>,
        portfolioResponse: PortfolioData
    ) {
        val levelOneModel = IdPropertiesModel("Quote1",
            listOf(FieldKey.LTP, FieldKey.CHANGE, FieldKey.CHANGE_PER)) { data ->
            onQuoteUpdate(portfolioResponse, this, snapshotIdList, data)
        }
        StreamingManager.getInstance()
            .subscribeLevel1(idProperties = levelOneModel, symbols = ArrayList(snapshotIdList))
    }

    /**
     * Only the GPS provider is checked; the dialog appears whenever it is off, even if other
     * providers are on.
     */
    private fun checkLocationEnabled() {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationDialog()
        }
    }

    //Send Uri of UPI as String data and open UPI App
    private fun openUpiApp(uri: String) {
        try {
        // When no app handles the URI, a short message is shown and nothing opens.
        val intent = Intent(Intent.ACTION_VIEW)
        val data: Uri = Uri.parse(uri)
        intent.data = data
        // onActivityResult acts only on FILE_CHOOSER_REQUEST, so the result for 2001 reaches only
        // the superclass.
        startActivityForResult(intent, 2001)
        }catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No app found to complete the payment", Toast.LENGTH_LONG).show()
        }
    }

    private fun totalPortfolioValue(
        symbolList: ArrayList<SymbolList>,
        productResponse: MutualFunds?,
        npsResponse: NpsAsset?
    ): String {
        var totalPortfolio = 0.0
        if (symbolList.size > 0) {
            totalPortfolio += sumSymbolValues(symbolList)
        }
        if(productResponse?.currentValueRaw != null){
            totalPortfolio += parseAmount(productResponse.currentValueRaw)
        }
        if(npsResponse?.currentValueRaw != null){
            totalPortfolio += parseAmount(npsResponse.currentValueRaw)
        }
        if(totalPortfolio == 0.0) {
            return "--"
        } else {
            return totalPortfolio.toString()
        }
    }

    /**
     * Returns computeReturnPercent as a six-decimal US-formatted string, or "0.000000" when there
     * are no equity rows.
     */
    private fun computeReturn(
        investmentValue: String?,
        productResponse: MutualFunds?,
        totalMFPNL: String,
        symbolList: ArrayList<SymbolList>?
    ): String {
        val returnPercentage: Double = if(symbolList != null && symbolList.size > 0) {
            val totalMFPNL = "%f".format(mfUnrealizedPnl)
            computeReturnPercent(symbolList, investmentValue, totalMFPNL)
        } else {
            0.0
        }
        return "%f".format(Locale.US, returnPercentage)
    }

    /**
     * Sums getPnLChange over the rows: "--" for exactly 0.0, otherwise two decimals, so 150.0
     * gives "150.00".
     */
    private fun todayPNL(symbolList: ArrayList<SymbolList>): String {
        var todayPNL = 0.0
        if(symbolList.size > 0) {
            todayPNL += getPnLChange(symbolList)
        }

        if(todayPNL == 0.0) {
            return "--"
        } else {
            return "%.2f".format(Locale.US, todayPNL)
        }
    }

    /**
     * Day change: for each row with an ltp, qty × (ltp − close), then MutualFunds todaysPnlRaw and
     * NPS current minus previous close. Example: 10 shares with ltp 105 and close 100 give 50.0. A
     * row with an ltp but a null close throws in parseAmount.
     */
    private fun unrealizedPNL(
        symbolList: ArrayList<SymbolList>,
        productResponse: MutualFunds?,
        npsResponse: NpsAsset?
    ): Double {
        var unrealizedPNL = 0.0
        symbolList.forEach { symbol ->
            if(symbol.symbolValue?.ltpValue != null){
                val qty = parseAmount(symbol.qtyValue)
                val nowPrice = parseAmount(symbol.symbolValue?.ltpValue)
                val prevPrice = parseAmount(symbol.symbolValue?.closeValue)
                unrealizedPNL += (qty * (nowPrice - prevPrice))
            }
        }
        if(productResponse?.todaysPnlRaw != null)
            unrealizedPNL += parseAmount(productResponse.todaysPnlRaw)
        if(npsResponse?.currentValueRaw != null && npsResponse.previousCloseValueRaw != null){
            unrealizedPNL += parseAmount(npsResponse.currentValueRaw) - parseAmount(npsResponse.previousCloseValueRaw)
        }

        return if(unrealizedPNL.isNaN() || unrealizedPNL.isInfinite()) 0.0 else unrealizedPNL
    }

    /**
     * Divides the day change by a previous-close base: qty × close over equity rows plus
     * MutualFunds and NPS previousCloseValueRaw. Example: a change of 50.0 over 10 × 100 = 1000
     * gives "5.00".
     */
    private fun computePortfolioPercent(
        symbolList: ArrayList<SymbolList>,
        productResponse: MutualFunds?,
        unrealizedPNL: Double,
        npsResponse: NpsAsset?
    ): String {
        var previousCloseValue = 0.0
        if(productResponse?.previousCloseValueRaw != null)
            previousCloseValue = parseAmount(productResponse.previousCloseValueRaw)

        var npsValue = 0.0
        if(npsResponse?.previousCloseValueRaw != null){
            npsValue = parseAmount(npsResponse.previousCloseValueRaw)
        }
        val todayPlSumPercent: Double = (unrealizedPNL/ (sumSymbolPnl(symbolList) + previousCloseValue + npsValue)) * 100.00
        return "%.2f".format(Locale.US, todayPlSumPercent)
    }

    /**
     * Adds qty × close per row, giving the previous-close value of the equity holdings; a NaN or
     * infinite total becomes 0.0.
     */
    private fun sumSymbolPnl(symbolList: ArrayList<SymbolList>): Double {
        var todaysPLPercentage = 0.0
        symbolList.forEach { symbol ->
            todaysPLPercentage += calculateSymbolPnl(symbol)
        }

        return if(todaysPLPercentage.isInfinite() || todaysPLPercentage.isNaN()) {
            0.0
        } else {
            todaysPLPercentage
        }
    }

    /**
     * Rows with an empty stream id get ltpValue replaced by lastEverPrevCloseValue. This mutates
     * the shared portfolio, so later totals and quotes see that price. Rows with a null or zero
     * ltp add nothing.
     */
    private fun getPnLChange(netPosition: ArrayList<SymbolList>): Double {
        var realPNL = 0.0
        netPosition.forEach { symbol ->
            if (symbol.symbolValue?.symbolValue?.streamStymbolValue == "") {
                symbol.symbolValue?.ltpValue = symbol.lastEverPrevCloseValue
            }
            if (symbol.symbolValue?.ltpValue == null){
                realPNL += 0.0
            } else if(parseAmount(symbol.symbolValue?.ltpValue) != 0.0){
                realPNL += calculateProfit(symbol)
            }
        }
        return realPNL
    }

    /**
     * Returns qty × (ltp − atpValue), or 0.0 when ltp is null or zero. Example: 10 shares with ltp
     * 105 and atp 98 give 70.0.
     */
    private fun calculateProfit(symbol1: SymbolList): Double {
        if (symbol1.symbolValue?.ltpValue == null) {
            return 0.0
        } else {
            if(parseAmount(symbol1.symbolValue?.ltpValue?.replace(",", "")) == 0.0){
                return 0.0
            }
            val qty = parseAmount(symbol1.qtyValue)
            val nowPrice = parseAmount(symbol1.symbolValue?.ltpValue ?: null)
            val prevPrice = parseAmount(symbol1.atpValue)
            return qty * (nowPrice - prevPrice)
        }
    }

    private fun calculateSymbolPnl(symbolList: SymbolList): Double {
        val currentValue: Double
        if(symbolList.symbolValue?.closeValue != null) {
            val qty = parseAmount(symbolList.qtyValue)
            val prevCloseValue = parseAmount(symbolList.symbolValue?.closeValue)
            currentValue = qty * prevCloseValue
        } else {
            currentValue = 0.0
        }
        return if(currentValue.isInfinite() || currentValue.isNaN()) {
            0.0
        } else {
            currentValue
        }
    }


    /**
     * Removes thousands separators before parsing, so "1,234.50" gives 1234.5. A null or empty
     * amount becomes "" and throws NumberFormatException, as does other non-numeric text.
     */
    private fun parseAmount(amount: String?): Double {
        val amt = amount?.replace(",", "") ?: ""
        return amt.toDouble()
    }

    /**
     * To calculate the unrealized P&L, we calculate with respect to the Average Trading price.
     *
     * We are taking `atpValue` as it is nothing but the average trading price.
     */
    private fun computeReturnPercent(
        symbolList: ArrayList<SymbolList>,
        investmentValue: String?,
        totalMFPNL: String?
    ): Double {
        // Uses the absolute quantity, and the running total is rounded to two decimals after each
        // row with an ltp. Example: quantity −5, ltp 110 and atp 100 add 50.0. With
        // mfUnrealizedPnl 25 and npsUnrealizedPnl 25 the sum is 100, and investmentValue "2000"
        // gives 5.0.
        var d = 0.0
        for (s in symbolList) {
            if(s.symbolValue?.ltpValue == null){
                d += 0.0
            } else {
                val qty = abs(parseAmount(s.qtyValue))
                val nowPrice = parseAmount(s.symbolValue?.ltpValue)
                val prevPrice = parseAmount(s.atpValue)
                d += (qty * (nowPrice - prevPrice))
                d = round(d * 100) / 100
            }
        }
        d += mfUnrealizedPnl
        d += npsUnrealizedPnl
        val d1 : Double
        // A null investmentValue throws at `!!`; a zero investment gives infinity or NaN, which is
        // returned as 0.0.
        d1 = d / (investmentValue?.toDouble() ?: null)!! * 100
        return if(d1.isInfinite() || d1.isNaN()) {
            0.0
        } else {
            d1
        }
    }

    //Symbol Total Value (quantity * last traded price)
    private fun sumSymbolValues(symbolList: ArrayList<SymbolList>): Double {
        // Rows without an ltp add nothing to the total.
        var total = 0.0
        for (s in symbolList) {
            if(s.symbolValue?.ltpValue == null){
                total += 0.0
            } else {
                val qty = parseAmount(s.qtyValue)
                val nowPrice = parseAmount(s.symbolValue?.ltpValue)
                total += (qty * nowPrice)
            }
        }
        return total
    }



    /**
     * Runs when the Flutter engine is attached. It registers the generated plugins and a native
     * view factory backed by this activity, then creates the shared channel, whose handler passes
     * each call with this activity to handleMethodCall. A re-created activity replaces the
     * channel, so later calls reach the newest instance.
     */
    override fun configureFlutterEngine(@NonNull flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        flutterEngine
            .platformViewsController
            .registry
            .registerViewFactory("<platform-view-type>", NativeViewFactory(this))
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger,
            CHANNEL_NAME,
        )
        methodChannel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            handleMethodCall(this, call, result)
        }
    }

    /**
     * Gives the Flutter view a transparent background.
     */
    override fun getBackgroundMode(): FlutterActivityLaunchConfigs.BackgroundMode {
        return FlutterActivityLaunchConfigs.BackgroundMode.transparent
    }

    private fun closeActivity(){
        finish()
    }

    /**
     * Uses the values stored by donateSessionCookie. The crypto flag and key on
     * WebService.HttpConstants are written only when encryption is enabled; the session and GCM
     * flag are always set. The response is parsed as BaseMainResponse<PortfolioData> and handed to
     * portfolioObserver.
     */
    private fun sendPortfolioRequest() {
        if (encryptionEnabled) {
            WebService.HttpConstants.isCrypto = encryptionEnabled
            WebService.HttpConstants.cryptoKey = encryptionKey
        }

        WebService.HttpConstants.session = sessionCookie
        val portfolioValuationSummaryRequest = ValuationSummaryRequest(settleType)

        val requestHeader = HashMap<String, String>()
        // Sent as the string "true" or "false".
        requestHeader["x-encrypt"] = encryptionEnabled.toString()

        WebService.HttpConstants.isGcmEnable = false
        val webService = WebService(
            url, object : TypeToken<BaseMainResponse<PortfolioData>>() {}.type, portfolioObserver
        )
        webService.enqueueRequest(this, portfolioValuationSummaryRequest, appId, requestHeader)
    }

    var chartUrl = ""

    /**
     * Sends "widgetAdded" true to Dart only when a widget instance exists; otherwise nothing is
     * sent.
     */
    private fun notifyWidgetAdded(): Unit {
        if (hasWidgetAdded()) {
            methodChannel.invokeMethod("widgetAdded", true)
        }
    }

    /**
     * Handles a push tap carried in the current intent and needs a MESSAGE_ID extra. Delivery is
     * reported with the current time and DELIVERED_AT, which is 0 when absent. A non-empty
     * PUSH_CLICK_ACTION is forwarded to Dart with the fresh-launch flag and publisher marker, then
     * the intent is cleared so onPostResume does not send the same tap again.
     */
    private fun handleNotificationIntent(isFreshLaunch: Boolean) {

        val intent: Intent? = intent
        if (intent != null) {

            val extras: Bundle? = intent.extras
            if (extras != null) {
                if (extras.getString("MESSAGE_ID") != null) {

                    val messageID2: String = extras.getString("MESSAGE_ID") as String


                    val timeStamp2: Long = extras.getLong("DELIVERED_AT")
                    ShieldPush(this).updateDeliveredPushInfo(messageID2, System.currentTimeMillis(), timeStamp2)

                    //Send Click content & keep it in MethodCall to handle on click event
                    val pushClickAction = extras.getString("PUSH_CLICK_ACTION")
                    if(pushClickAction != null && pushClickAction.isNotEmpty()) {
                        val dataObject = hashMapOf(
                            "PUSH_CLICK_ACTION" to pushClickAction,
                            IS_FRESH_LAUNCH_KEY to isFreshLaunch,
                            PUSH_FROM_KEY to PUBLISHER_KEY
                        )

                        //Calling a Method.
                        methodChannel.invokeMethod(HANDLE_NOTIFICATION_METHOD, dataObject)
                        setIntent(null)
                   }
                }
            }
        }
    }

    /**
     * Widget flags default to false. Watch list, login and error taps share "handleWidgetClick",
     * and the investment flag sends "clickedFromNoHoldingsWidget", so one intent can produce both
     * calls.
     */
    private fun handleWidgetIntent() {
        val intent: Intent? = intent

        val channel = "WidgetChannel"
        val message = "EmptyMessage"

        if (intent != null) {

            val extras: Bundle? = intent.extras
            if (extras != null) {
                val isFromWatchList = extras.getBoolean("isFromWatchList", false)
                val isFromInvestment = extras.getBoolean("isFromInvestment", false)
                val isFromWidgetLogin = extras.getBoolean("isFromWidgetLogin", false)
                val isFromError = extras.getBoolean("isFromError", false)

                val dataObject2 = HashMap<String, String>()
                dataObject2["channel"] = channel
                dataObject2["message"] = message

                if (isFromWatchList || isFromWidgetLogin || isFromError) {
                    methodChannel.invokeMethod("handleWidgetClick", dataObject2)
                }

                if (isFromInvestment) {
                    methodChannel.invokeMethod("clickedFromNoHoldingsWidget", dataObject2)
                }
            }
        }
    }

    /** Root Detection  */
    fun isDeviceRooted(): Boolean {
        return checkRootAccess()
    }

    /**
     * Runs the checks in order and stops at the first hit: known root packages, then known su file
     * paths, then three more detectors.
     */
    private fun checkRootAccess(): Boolean {
        when {
            hasRootPackage() -> {
                return true
            }
            hasRootFiles() -> {
                return true
            }
            unnamed.RootDetector.isRooted() -> {
                return true
            }
            unnamed.RootScanner.isRooted() -> {
                return true
            }
            unnamed.RootProbe.isRooted() -> {
                return true
            }
            else -> return false
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the return means a listed package is present.
     */
    private fun hasRootPackage(): Boolean {
        val packages = listOf(
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk"
        )

        for (pack in packages) {
            try {
                packageManager.getPackageInfo(pack, 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        return false
    }

    private val rootPaths = listOf(
        "/system/app/Superuser.apk",
        "/su/bin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/data/local/su"
    )

    private fun hasRootFiles(): Boolean {
        for (path in rootPaths) {
            if (File(path).exists()) {
                return true
            }
        }
        return false
    }

    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the timer but does not start it; donateAppState and updatePortfolio start it. When it
     * finishes, it sends the portfolio request if a network is available and shows a widget error
     * otherwise. onTick only logs whole minutes left, so 780,000 ms left prints 13.
     */
    private fun startPollingTimer(): Unit {
        countDownTimer = object : CountDownTimer(TIMEOUT_MS, RETRY_INTERVAL_MS) {
            override fun onTick(millisUntilFinished: Long) {
                println("min remaining: ${millisUntilFinished / RETRY_INTERVAL_MS}")
            }

            // isInternetAvailable uses ConnectivityManager.activeNetwork, which needs API 23.
            @RequiresApi(23)
            override fun onFinish() {
                if(this@MainActivity.isInternetAvailable(this@MainActivity))
                    sendPortfolioRequest()
                else {
                    this@MainActivity.showError("Unable to fetch the details. Please try again later")
                }
            }
        }
    }

    /**
     * Stores the message and sends it as an extra. saveDonatePortfolio and the other widget
     * updates remove it again.
     */
    fun showError(errorMessage: String): Unit {
        val preferences: SharedPreferences? = getSharedPreferences("Home.Widget.Pref", Context.MODE_PRIVATE)
        preferences?.edit()?.putString("errorMessage", errorMessage)?.commit()

        val displayIntent = Intent(this@MainActivity, AppWidgetProvider::class.java)
        displayIntent.action = DATA_CHANGED_ACTION
        displayIntent.putExtra("errorMessage", errorMessage)
        this@MainActivity.sendBroadcast(displayIntent)
    }

    @RequiresApi(23)
    fun isInternetAvailable(context: Context): Boolean {
        val cm: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        val nwCapabilities = cm.getNetworkCapabilities(network)

        if (nwCapabilities != null) {
            when {
                nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    println("Internet: NetworkCapabilities.TRANSPORT_CELLULAR")
                    return true
                }
                nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    println("Internet: NetworkCapabilities.TRANSPORT_WIFI")
                    return true
                }

                nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    println("Internet: NetworkCapabilities.TRANSPORT_ETHERNET")
                    return true
                }
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the shared timer with one bound to this instance.
        startPollingTimer()
        // A widget tap that starts the app arrives here rather than in onNewIntent.
        if (savedInstanceState == null) Handler(Looper.getMainLooper()).post { handleWidgetIntent() }
    }

    /**
     * Draws the drawable onto an ARGB_8888 bitmap sized by the notification large-icon dimensions;
     * a missing drawable throws at `!!`.
     */
    private fun createAppIconBitmap(iconId: Int): Bitmap {
        var size: Float = resources.getDimension(R.dimen.notification_large_icon_width)
        var height: Float = resources.getDimension(R.dimen.notification_large_icon_height)

        var drawable = ContextCompat.getDrawable(this, iconId)
        var bitmap: Bitmap = Bitmap.createBitmap(size.toInt() , height.toInt(), Bitmap.Config.ARGB_8888)
        var canvas: Canvas = Canvas(bitmap)
        drawable!!.setBounds(0, 0, size.toInt(), height.toInt())
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * True when at least one AppWidgetProvider instance is placed.
     */
    private fun hasWidgetAdded(): Boolean {
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val componentName = ComponentName(this, AppWidgetProvider::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        if(appWidgetIds.size == 0) {
            return false
        } else {
            return true
        }
    }

    /**
     * Requests a Play Integrity token bound to nonce. Nothing is returned here; the outcome
     * reaches Dart on methodChannel.
     */
    private fun requestIntegrityToken(nonce: String, privateKey: String, publicKey: String) {
        val integrityTokenResponse: Task<IntegrityTokenResponse> = IntegrityManagerFactory.create(applicationContext)
            .requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
        // Exceptions thrown while decrypting are caught inside the success listener and passed to
        // onIntegrityFailure, which also receives failures of the token request itself.
        integrityTokenResponse
            .addOnSuccessListener { response ->
                try {
                    decryptIntegrityToken(privateKey, publicKey, response)
                } catch (e: Exception) {
                    onIntegrityFailure(e)
                }
            }
            .addOnFailureListener { e -> onIntegrityFailure(e) }
    }

    /**
     * A MESSAGE_ID extra is handled as a notification tap on a running app, with isFreshLaunch
     * false; any other intent is handled as a widget tap.
     */
    override fun onNewIntent(intent: Intent) {
        // Store the new intent so the handlers read its extras.
        if(intent.hasExtra("MESSAGE_ID")) {
            setIntent(intent)
            handleNotificationIntent(false)
        }else{
            setIntent(intent)
            handleWidgetIntent()
        }

        super.onNewIntent(intent)
    }

    /**
     * Snapshot mode is turned on at every resume, and the lifecycle-observer flag is set before
     * the superclass call.
     */
    override fun onResume() {
        StreamingManager.setDisableLifecycleObserver(true)
        super.onResume()
        StreamingManager.getInstance().enableSnapshot()
    }

    override fun onPause() {
        StreamingManager.setDisableLifecycleObserver(true)
        super.onPause()
    }

    /**
     * Only a successful file-chooser result is handled. Without a returned intent the photo path
     * from WebViewPlatformView is used, otherwise dataString, and a null value passes null. The
     * callback is cleared after use so one chooser gets one answer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        //Handles the result of the web view file chooser
        if (resultCode == RESULT_OK && requestCode == FILE_CHOOSER_REQUEST) {
            if (WebViewPlatformView.filePathCallbacks != null) {
                val result: Array<Uri?>? = if (intent == null) {
                    WebViewPlatformView.photoPath?.let {
                        arrayOf(Uri.parse(it))
                    }
                } else {
                    intent.dataString?.let {
                        arrayOf(Uri.parse(it))
                    }
                }
                WebViewPlatformView.filePathCallbacks!!.onReceiveValue(result)
                WebViewPlatformView.filePathCallbacks = null
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        MoEFlutterHelper.getInstance().onConfigurationChanged()
        // Re-applies Automatic after any configuration change, such as a switch of system dark
        // mode, while openEasyChat has chosen it.
        if (isAutomaticTheme) {
            EasyChat.setTheme("Automatic")
        }
    }

    /**
     * When a notification intent is still present, it is handled here as a fresh launch before
     * super.onPostResume.
     */
    override fun onPostResume() {
        val intent: Intent? = getIntent()
        if(intent != null && intent.hasExtra("MESSAGE_ID")) {
            handleNotificationIntent(true)
        }
        super.onPostResume()
    }

    override fun onDestroy() {
        StreamingManager.getInstance().closeConnection()
        super.onDestroy()
    }

    /**
     * Saves the map as JSON under donatePortFolioData, broadcasts it as a Serializable extra, then
     * removes any stored error. Both callers pass a LinkedHashMap, which meets the cast; another
     * Map type could fail it.
     */
    private fun saveDonatePortfolio(dataMap: Map<String, Any>): Unit {
        val preferences: SharedPreferences? = getSharedPreferences("Home.Widget.Pref", Context.MODE_PRIVATE)
        val jsonCodec = Gson()
        val serializedData = jsonCodec.toJson(dataMap)
        preferences?.edit()?.putString("donatePortFolioData", serializedData)?.commit()

        val displayIntent = Intent(this@MainActivity, AppWidgetProvider::class.java)
        displayIntent.action = DATA_CHANGED_ACTION
        displayIntent.putExtra("widgetData", dataMap as Serializable)
        this@MainActivity.sendBroadcast(displayIntent)

        preferences?.edit()?.putString("errorMessage", null)?.commit()
    }
}
