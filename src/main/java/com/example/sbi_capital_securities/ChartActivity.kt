/*
 * Shows a live chart for one symbol by placing ChartHelper's shared WebView inside this screen's
 * container, under a toolbar with the symbol name, last price and change. onCreate configures
 * StreamerConfig from ChartHelper, opens the socket if it is closed, moves the WebView here,
 * applies the theme and fills the toolbar from chartIQParameters.symbolObject. Quote updates come
 * through the subscription built in subscribeSymbols into the companion's onQuoteUpdate, which
 * forwards matching quotes to the chart as JSON and posts price and change text to the UI thread.
 * Buy and sell taps go out over MainActivity's MethodChannel and close the screen. onPause and
 * onResume move the Level 1 subscription between this screen and "Quote1" when home-screen widgets
 * exist, and reload the WebView after a real pause.
 */
package com.example.sbi_capital_securities

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.gson.Gson
import io.flutter.plugin.common.MethodChannel
import app.portfolio.TabPagerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brivibex.msxtream.interface_.Data
import com.brivibex.msxtream.model.IdPropertiesModel
import com.brivibex.msxtream.model.QuoteLevelOneResponse
import com.brivibex.msxtream.stream.SocketController
import com.brivibex.msxtream.stream.StreamingManager
import com.brivibex.msxtream.utils.config.LogConfig
import com.brivibex.msxtream.utils.config.StreamerConfig
import com.brivibex.msxtream.utils.constants.SocketMode
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Activity for displaying live stock charts.
 * Handles real-time data streaming, dynamic UI theming, and user navigation.
 */
class ChartActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before initViews runs, because applyTheme (called from initViews)
     * writes the status bar colour through it.
     */
    lateinit var windows: Window
    private lateinit var container: FrameLayout
    private lateinit var scripName: TextView
    private lateinit var ltpValue: TextView
    private lateinit var changePer: TextView
    private lateinit var back: ImageView
    private lateinit var sell: android.widget.TextView
    /**
     * One listener serves all five toolbar views and dispatches on view id; bindClicks attaches it
     * after initViews has bound the views.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.backBtn -> goBack()
            R.id.erotate -> toggleOrientation()
            R.id.erefreshT -> reloadCurrentSymbol()
            R.id.buy -> onBuyTap()
            R.id.sell -> onSellTap()
        }
    }

    /**
     * Passes the raw "symbol" intent extra, which is null when the extra was absent.
     */
    private fun reloadCurrentSymbol() {
        ChartHelper.reloadSymbol(symbol)
    }

    /**
     * In portrait this requests landscape; otherwise it releases the lock with UNSPECIFIED. The
     * previous request is kept so a no-op can be detected: in landscape with an UNSPECIFIED
     * request, the new request is also UNSPECIFIED, so the block below runs.
     */
    private fun toggleOrientation() {
        savedOrientation = requestedOrientation
        requestedOrientation =
            if (resources.configuration.orientation == portrait)
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        // The orientation did not change: force a portrait switch and release it again
        if (savedOrientation == requestedOrientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * Sends "sellTap" with an empty argument to the Dart side over the shared channel, then closes
     * this screen.
     */
    private fun onSellTap() {
        methodChannel.invokeMethod("sellTap", "")
        finish()
    }

    /**
     * Same as onSellTap but sends "buyTap".
     */
    private fun onBuyTap() {
        methodChannel.invokeMethod("buyTap", "")
        finish()
    }

    /**
     * Routes the toolbar back button through the same path as the system back action.
     */
    private fun goBack() = onBackPressed()
    private lateinit var refresh: ImageView
    private lateinit var rotate: ImageView

    private lateinit var buy: android.widget.TextView
    /**
     * Read from the "isAutoTheme" extra; only when true does a system night-mode change switch the
     * chart theme in handleConfigurationChange.
     */
    private var autoTheme = false
    /**
     * Colour strings are parsed with Color.parseColor at each use, which throws
     * IllegalArgumentException for text it cannot parse.
     */
    var lightBackground: String = "#F1F1F6"
    var darkBackground: String = "#1C1D28"
    var darkIconColor: String = "#FFFFFF"
    var lightIconColor: String = "#5E50AD"
    var lightText: String = "#000000"
    var darkText: String = "#FFFFFF"

    /**
     * Compared against resources.configuration.orientation in toggleOrientation.
     */
    private val portrait = Configuration.ORIENTATION_PORTRAIT
    /**
     * Snapshot of the last configuration seen; set in onCreate and after each
     * onConfigurationChanged, so diff always compares against the previous state.
     */
    lateinit var mPrevConfig: Configuration
    /**
     * Used only for reloads; streaming uses symbolObject.streamSym instead.
     */
    private var symbol: String? = ""
    /**
     * From the "isThemeChanged" extra; when true the WebView stays hidden for two seconds after it
     * is attached.
     */
    var themeChanged: Boolean = false
    /**
     * Created only by showBottomSheet; applyTheme checks isInitialized before touching the sheet
     * views.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog
    lateinit var inflater: LayoutInflater
    lateinit var sheetView: View
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var bottomSheetBgView: CardView
    /**
     * Passed as the Context for colour lookups in postChange.
     */
    var selfActivity: ChartActivity = this
    /**
     * Overwritten at the start of every toggleOrientation call before it is compared, so its
     * initial value is never read.
     */
    private var savedOrientation = 99
    private lateinit var methodChannel: MethodChannel

    private lateinit var toolbar: ConstraintLayout
    /**
     * Set only for a pause not caused by a configuration change or finishing; onResume clears it
     * and reloads the WebView once.
     */
    private var paused = false

    lateinit var streamMap: Map<String, Any>
    lateinit var initStream: QuoteLevelOneResponse

    companion object {
        /**
         * Set in onCreate; onDestroy clears it only if it still points at that activity, so a
         * newer instance created first is kept.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: ChartActivity? = null

        /**
         * Must run on the UI thread; postChange ensures this. Colour choice, checked in order: "--
         * (--%)" is neutral; chng "0.00" gives 0.0 and is neutral even with a sign; "-1.20
         * (-0.5%)" is negative; anything without "-" is positive.
         */
        fun updateChangeView(
            changeText: String,
            chng: String,
            chngPer: String,
            activity: ChartActivity,
            context: Context
        ) {
            val colorRes = when {
                changeText.contains("--") || chng.toDoubleOrNull() == 0.0 -> R.color.changeNeutral
                changeText.contains("-") -> if (chng.isNotEmpty() && chngPer.isNotEmpty()) R.color.changeNegative else R.color.changePositive
                else -> R.color.changePositive
            }
            activity.changePer.setTextColor(ContextCompat.getColor(context, colorRes))
            activity.changePer.text = changeText
        }

        /**
         * Strips thousands separators, so "1,234.50" shows as "1234.50"; an empty result shows
         * "--".
         */
        fun updateLtpText(text: String, activity: ChartActivity) {
            val cleaned = text.replace(",", "")
            activity.ltpValue.text = if (cleaned.isEmpty()) "--" else cleaned
        }

        /**
         * Builds a new dialog on every call and replaces the stored fields. The layout is inflated
         * with the decor root only for layout params, without attaching. sheetView.parent exists
         * only after setContentView, so the behaviour lookup must come after it, and the sheet is
         * expanded before show. applySheetTheme needs the three views found just above.
         */
        fun showBottomSheet(activity: ChartActivity) {
            activity.apply {
                bottomSheetDialog = BottomSheetDialog(this)
                inflater = LayoutInflater.from(this)
                sheetView =
                    inflater.inflate(R.layout.sheet_layout, window.decorView.rootView as ViewGroup, false)
                bottomSheetDialog.setContentView(sheetView)
                title = sheetView.findViewById(R.id.titletext)
                description = sheetView.findViewById(R.id.descriptionText)
                bottomSheetBgView = sheetView.findViewById(R.id.bgViewCard)
                applySheetTheme()

                val behavior = BottomSheetBehavior.from(sheetView.parent as android.view.View)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetDialog.show()
                sheetView.findViewById<CardView>(R.id.listViewLayout)
                    .setOnClickListener { dismissBottomSheet(activity, it) }
            }
        }

        /**
         * Dismisses the most recently created sheet stored on the activity.
         */
        fun dismissBottomSheet(activity: ChartActivity, view: android.view.View) {
            activity.bottomSheetDialog.dismiss()
        }

        /**
         * Ignores anything that is not a QuoteLevelOneResponse. Only subscribed symbols are sent
         * to the chart, with ltt rewritten from "dd MMM yyyy HH:mm:ss" to "dd-MM-yyyy HH:mm:ss";
         * parse throws ParseException for text not in that form. The toolbar price and change
         * below are posted for every quote delivered, whether or not the symbol matched.
         */
        fun onQuoteUpdate(symbols: List<String>, activity: ChartActivity, data: Data) {
            if (data !is QuoteLevelOneResponse) return
            if (symbols.firstOrNull { it == data.symbol } != null) {
                val ltt = data.ltt
                if (ltt != null)
                    data.ltt = SimpleDateFormat(
                        "dd-MM-yyyy HH:mm:ss",
                        Locale.US
                    ).format(
                        SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US)
                            .parse(ltt)
                    ).toString()

                // Serialises the same data object, including the rewritten ltt.
                ChartHelper.streamChart(Gson().toJson(data))
            }

            val ltp = data.ltp
            if (ltp != null) activity.postLtp(ltp)
            val chng = data.chng
            val chngPer = data.chngPer
            // Nothing is posted unless both chng and chngPer are present. Empty values become "--".
            if (chng == null || chngPer == null) return
            val chngFinal = if (chng.isEmpty()) "--" else chng
            val chngPerFinal = if (chngPer.isEmpty()) "--" else chngPer
            activity.postChange(activity.selfActivity, chngFinal, chngPerFinal)
        }

        /**
         * Pads left, right and bottom by the system bar insets, keeps the top padding at zero, and
         * returns the insets unconsumed so child views still receive them.
         */
        fun applyWindowInsets(
            view: android.view.View,
            windowInsets: WindowInsetsCompat
        ): WindowInsetsCompat {
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                systemBars.left,
                0,
                systemBars.right,
                systemBars.bottom
            )
            return windowInsets
        }

        /**
         * Called from the two-second delayed post in onCreate to show the WebView again.
         */
        fun showWebView() = ChartHelper.webView.setVisibility(android.view.View.VISIBLE)
        /**
         * Called one second after onResume when widgets exist, stopping the timer that onPause
         * restarted.
         */
        fun cancelMainTimer() = MainActivity.countDownTimer.cancel()

        /**
         * The skip button and the cross button each dismiss the onboarding dialog through one of
         * these two helpers.
         */
        fun closeDialogOnClick(dialog: Dialog, view: android.view.View) = dialog.dismiss()
        fun closeDialogOnTap(dialog: Dialog, view: android.view.View) = dialog.dismiss()

        // Tabs carry no labels
        fun configureTab(tab: TabLayout.Tab, position: Int) {
        }
    }

    /**
     * Handles configuration changes like orientation and theme.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // handleConfigurationChange must run before mPrevConfig is replaced; in the other order
        // the diff would always be empty.
        super.onConfigurationChanged(newConfig)
        handleConfigurationChange(newConfig) // Step 1: Handle theme or orientation change
        mPrevConfig = Configuration(newConfig) // Step 2: Update reference
    }


    /**
     * Initializes the activity and configures streaming.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // All StreamerConfig values must be set before initConnection below opens the socket.
        StreamerConfig.socketHostUrl = ChartHelper.socketHostUrl// Set socket host URL
        StreamerConfig.socketMode = SocketMode.TLS // Use secure socket mode (TLS)
        StreamerConfig.socketHostPort = ChartHelper.socketHostPort// Set socket port
        StreamerConfig.binaryStream = ChartHelper.binaryStream // Configure binary data stream

        LogConfig.showLog = true
        // Extras are read before super.onCreate so the fields are ready for the theme and
        // orientation logic.
        symbol = intent.getStringExtra("symbol")
        autoTheme = intent.getBooleanExtra("isAutoTheme", false)
        themeChanged = intent.getBooleanExtra("isThemeChanged", false)
        ChartHelper.isStreamStarted = false

        // Opens a connection only when the socket reports closed, so an open connection is reused.
        if (SocketController.isConnectionClosed)
            StreamingManager.getInstance().initConnection()

        // Published before super.onCreate, so the companion can reach this activity from then on.
        instance = this
        super.onCreate(savedInstanceState)
        windows = window
        windows.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Any theme other than "DARK" gets the light status bar colour.
        if (ChartHelper.chartIQParameters?.selectedTheme == "DARK")
            windows.statusBarColor = Color.parseColor(darkBackground)
        else
            windows.statusBarColor = Color.parseColor(lightBackground)
        // Points ChartHelper.mMutableContext at this activity before the shared WebView is
        // attached here.
        ChartHelper.mMutableContext.setBaseContext(this)
        setContentView(R.layout.activity_chart)
        // Installs applyWindowInsets on the content root.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            applyWindowInsets(v, insets)
        }

        // onDestroy clears showCoach when the activity is recreated, so the recreated screen does
        // not show onboarding again.
        if (MainActivity.showCoach)
            showOnboardingDialog()

        mPrevConfig = Configuration(resources.configuration)
        // MainActivity.methodChannel must already be initialised, or this lateinit read throws.
        methodChannel = MainActivity.methodChannel

        (ChartHelper.webView.parent as ViewGroup?)?.removeView(ChartHelper.webView)

        // Converts 65 dp to pixels with rounding; at density 2.0 it gives 65*2.0+0.5 = 130.5,
        // truncated to 130.
        val topMargin =
            (65 * applicationContext.resources.displayMetrics.density + 0.5f).toInt()
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        window.setFlags(16777216, 16777216)
        val layoutParams = LinearLayout.LayoutParams(
            window.attributes.width, window.attributes.height
        )
        layoutParams.topMargin = topMargin
        // Must follow setContentView and the windows assignment, and come before the container and
        // toolbar views are used below.
        initViews()

        // A view can have only one parent, so the WebView is detached from any earlier parent
        // above; otherwise addView would throw IllegalStateException.
        container.addView(ChartHelper.webView)
        if (themeChanged) {
            ChartHelper.webView.setVisibility(View.GONE)
            // Handler() with no argument uses this thread's looper, here the main thread.
            Handler().postDelayed({ ChartActivity.showWebView() }, 2000)
        }
        bindClicks()
        // Initial toolbar values come from symbolObject. The literal text "null" and empty strings
        // show as "--", and commas are removed from ltp, so "1,250.00" shows as "1250.00".
        scripName.text = ChartHelper.chartIQParameters.symbolObject.dispSym
        val initialLtp =
            if (ChartHelper.chartIQParameters.symbolObject.ltp == "null") "--" else ChartHelper.chartIQParameters.symbolObject.ltp.replace(
                ",",
                ""
            ).ifEmpty { "--" }
        val initialChg =
            if (ChartHelper.chartIQParameters.symbolObject.change == "null") "--" else ChartHelper.chartIQParameters.symbolObject.change
                .ifEmpty { "--" }
        val initialChgPer =
            if (ChartHelper.chartIQParameters.symbolObject.changePer == "null") "--" else ChartHelper.chartIQParameters.symbolObject.changePer
                .ifEmpty { "--" }
        ltpValue.text = initialLtp
        // With both change values missing this shows "-- (--%)" in the neutral colour.
        postChange(selfActivity, initialChg, initialChgPer)
    }

    /**
     * Clears the shared stream flags, stops the main timer and drops this screen's Level 1
     * subscription, keyed by the class simple name used in subscribeSymbols.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
        ChartHelper.isStreamStarted = false
        ChartHelper.isInvalidSession = false
        MainActivity.countDownTimer.cancel()
        StreamingManager.getInstance()
            .unSubscribeLevel1(ChartActivity::class.simpleName!!)
        StreamingManager.screenName = ""

        // When destroyed without finishing, sets chartIQParameters.view from the display rotation,
        // then reloads the symbol. ROTATION_0 and ROTATION_90 map the opposite way on API 31 and
        // above than below it, and other rotations leave view unchanged.
        if (!isFinishing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                when (windowManager.defaultDisplay.rotation) {
                    Surface.ROTATION_0 -> ChartHelper.chartIQParameters.view = "landscape"
                    Surface.ROTATION_90 -> ChartHelper.chartIQParameters.view = "portraitExpand"
                }
            } else {
                when (windowManager.defaultDisplay.rotation) {
                    Surface.ROTATION_0 -> ChartHelper.chartIQParameters.view = "portraitExpand"
                    Surface.ROTATION_90 -> ChartHelper.chartIQParameters.view = "landscape"
                }
            }
            MainActivity.showCoach = false
            ChartHelper.reloadSymbol(symbol)
        }
    }

    /**
     * Only when at least one widget exists does this hand streaming to the "Quote1" screen: it
     * restarts the main countdown from the start, turns on snapshots, turns off the lifecycle
     * observer, and drops both Level 1 subscriptions. The "Quote1" screen name is the marker
     * onResume checks.
     */
    override fun onPause() {
        if (hasAppWidgets()) {
            MainActivity.countDownTimer.cancel()
            MainActivity.countDownTimer.start()
            StreamingManager.screenName = "Quote1"
            StreamingManager.setDisableLifecycleObserver(true)
            StreamingManager.getInstance().enableSnapshot()
            StreamingManager.getInstance()
                .unSubscribeLevel1("Quote1")

            StreamingManager.getInstance()
                .unSubscribeLevel1(ChartActivity::class.simpleName!!)
        }
        if (!isChangingConfigurations() && !isFinishing())
            paused = true

        super.onPause()
    }

    /**
     * Re-enables the lifecycle observer. If onPause handed streaming to "Quote1", it undoes that
     * and subscribes this screen to the current symbol again.
     */
    override fun onResume() {
        StreamingManager.setDisableLifecycleObserver(false)

        if (StreamingManager.screenName == "Quote1") {
            StreamingManager.getInstance().unSubscribeLevel1("Quote1")
            StreamingManager.getInstance().disableSnapshot()
            subscribeCurrentSymbol()
        }

        // Cancels the countdown one second after resuming when widgets exist.
        if (hasAppWidgets()) {
            Handler(Looper.getMainLooper()).postDelayed({ ChartActivity.cancelMainTimer() }, 1000)
        }

        if (paused) {
            paused = false
            ChartHelper.webView.reload()
        }

        super.onResume()
    }

    /**
     * Binds every view used elsewhere; index instruments ("IDX") hide buy and sell. applyTheme
     * runs last because it needs all the views bound.
     */
    private fun initViews() {
        container = findViewById<android.widget.FrameLayout>(R.id.webView)
        scripName = findViewById<android.widget.TextView>(R.id.scripName)
        ltpValue = findViewById<android.widget.TextView>(R.id.ltp)
        changePer = findViewById<android.widget.TextView>(R.id.change)
        back = findViewById<android.widget.ImageView>(R.id.backBtn)
        rotate = findViewById<android.widget.ImageView>(R.id.erotate)
        refresh = findViewById<android.widget.ImageView>(R.id.erefreshT)
        buy = findViewById<android.widget.TextView>(R.id.buy)
        sell = findViewById<android.widget.TextView>(R.id.sell)
        toolbar = findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.toolbar)

        if (ChartHelper.chartIQParameters.symbolObject.instrument == "IDX") {
            buy.visibility = View.GONE
            sell.visibility = View.GONE
        }
        applyTheme(ChartHelper.chartIQParameters.selectedTheme)
    }

    fun bindClicks() {
        back.setOnClickListener(clickListener)
        rotate.setOnClickListener(clickListener)
        refresh.setOnClickListener(clickListener)
        buy.setOnClickListener(clickListener)
        sell.setOnClickListener(clickListener)
    }

    /**
     * Any theme other than "DARK" gets the light colours; the sheet views must be bound first.
     */
    private fun applySheetTheme() {
        val isDark = ChartHelper.chartIQParameters.selectedTheme == "DARK"
        if (isDark) {
            bottomSheetBgView.setCardBackgroundColor(Color.parseColor(darkBackground))
            title.setTextColor(Color.parseColor(darkText))
            description.setTextColor(Color.parseColor(darkText))
        } else {
            bottomSheetBgView.setCardBackgroundColor(Color.parseColor(lightBackground))
            title.setTextColor(Color.parseColor(lightText))
            description.setTextColor(Color.parseColor(lightText))
        }
    }

    /**
     * True only when uiMode is in the diff and the night flag actually flipped; a uiMode change
     * that only alters the mode type does not count.
     */
    private fun isUiModeChanged(newConfig: Configuration): Boolean =
        (newConfig.diff(mPrevConfig) and ActivityInfo.CONFIG_UI_MODE) != 0 &&
                (isDarkMode(newConfig) != isDarkMode(mPrevConfig))

    /**
     * True for changes such as rotation or screen size that leave uiMode alone. A uiMode change
     * with no night flip matches neither this nor isUiModeChanged, so it triggers nothing.
     */
    private fun isUiModeUnchanged(newConfig: Configuration): Boolean =
        (newConfig.diff(mPrevConfig) and ActivityInfo.CONFIG_UI_MODE) == 0

    private fun isDarkMode(configuration: Configuration): Boolean =
        (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * A real night-mode flip changes the theme only when autoTheme is on, and never triggers a
     * reload; any change without a uiMode difference reloads the symbol.
     */
    private fun handleConfigurationChange(newConfig: Configuration) {
        if (isUiModeChanged(newConfig)) {
            // Theme changed
            if (autoTheme) {
                if (isDarkMode(newConfig)) {
                    changeTheme("DARK")
                } else {
                    changeTheme("LIGHT")
                }
            }
            return
        }
        if (isUiModeUnchanged(newConfig)) {
            ChartHelper.reloadSymbol(symbol)
        }
    }

    /**
     * True when at least one AppWidgetProvider widget is placed on the home screen.
     */
    private fun hasAppWidgets(): Boolean {
        val appWidgetIds = AppWidgetManager.getInstance(this)
            .getAppWidgetIds(
                ComponentName(
                    this,
                    AppWidgetProvider::class.java
                )
            )
        return appWidgetIds.isNotEmpty()
    }

    /**
     * Uses the same key as the unsubscribe calls in onDestroy and onPause. Snapshots are turned
     * off before subscribing, and the callback keeps the symbols list so onQuoteUpdate can decide
     * which quotes go to the chart.
     */
    private fun subscribeSymbols(symbols: List<String>) {
        val screenName = ChartActivity::class.simpleName!!
        StreamingManager.getInstance().disableSnapshot()
        StreamingManager.getInstance().subscribeLevel1(
            IdPropertiesModel(
                screenName,
                emptyList()
            ) { data: Data -> onQuoteUpdate(symbols, this@ChartActivity, data) },
            ArrayList(symbols)
        )
    }

    /**
     * Subscribes with streamSym, the streaming identifier, while the toolbar shows dispSym.
     */
    fun subscribeCurrentSymbol() {
        subscribeSymbols(listOf(ChartHelper.chartIQParameters.symbolObject.streamSym))
    }

    /**
     * runOnUiThread runs the update at once on the UI thread, or posts it from any other thread.
     */
    fun postLtp(text: String) {
        runOnUiThread {
            updateLtpText(text, this@ChartActivity)
        }
    }

    /**
     * Formats "chng (chngPer%)", for example "12.5 (1.2%)"; context is used only to resolve the
     * colour resource.
     */
    private fun postChange(
        context: Context,
        chng: String,
        chngPer: String
    ) {
        val changeText = "$chng ($chngPer%)"
        runOnUiThread {
            updateChangeView(changeText, chng, chngPer, this@ChartActivity, context)
        }
    }

    /**
     * Lets callers off the UI thread open the sheet, because showBottomSheet creates views.
     */
    fun postBottomSheet() {
        runOnUiThread { showBottomSheet(this@ChartActivity) }
    }

    /**
     * Updates the shared theme, notifies ChartHelper, then restyles this screen's views.
     */
    fun changeTheme(theme: String) {
        ChartHelper.chartIQParameters.selectedTheme = theme
        ChartHelper.onThemeChange()
        applyTheme(theme)
    }

    /**
     * A null theme or any value other than "DARK" or "LIGHT" changes nothing. Dark sets
     * SYSTEM_UI_FLAG_VISIBLE, which clears the light-status-bar flag; light sets that flag. Sheet
     * views are restyled only once a sheet has been created.
     */
    private fun applyTheme(theme: String?) {
        if (theme == "DARK") {
            toolbar.setBackgroundColor(Color.parseColor(darkBackground))
            scripName.setTextColor(Color.parseColor(darkText))
            ltpValue.setTextColor(Color.parseColor(darkText))
            changePer.setTextColor(Color.parseColor(darkText))
            refresh.setColorFilter(Color.parseColor(darkIconColor))
            back.setColorFilter(Color.parseColor(darkIconColor))
            rotate.setColorFilter(Color.parseColor(darkIconColor))
            windows.statusBarColor = Color.parseColor(darkBackground)
            windows.decorView.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_VISIBLE
            if (::bottomSheetDialog.isInitialized) {
                bottomSheetBgView.setCardBackgroundColor(Color.parseColor(darkBackground))
                title.setTextColor(Color.parseColor(darkText))
                description.setTextColor(Color.parseColor(darkText))
            }
            container.setBackgroundColor(Color.parseColor(darkBackground))
        } else if (theme == "LIGHT") {
            toolbar.setBackgroundColor(Color.parseColor(lightBackground))
            scripName.setTextColor(Color.parseColor(lightText))
            ltpValue.setTextColor(Color.parseColor(lightText))
            changePer.setTextColor(Color.parseColor(lightText))
            refresh.setColorFilter(Color.parseColor(lightIconColor))
            back.setColorFilter(Color.parseColor(lightIconColor))
            rotate.setColorFilter(Color.parseColor(lightIconColor))
            windows.statusBarColor = Color.parseColor(lightBackground)
            windows.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            if (::bottomSheetDialog.isInitialized) {
                bottomSheetBgView.setCardBackgroundColor(Color.parseColor(lightBackground))
                title.setTextColor(Color.parseColor(lightText))
                description.setTextColor(Color.parseColor(lightText))
            }
            container.setBackgroundColor(Color.parseColor(lightBackground))
        }
    }

    /**
     * Opens a translucent onboarding dialog that outside taps cannot close; it goes away only
     * through the skip or cross button.
     */
    private fun showOnboardingDialog() {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dailog_layout)
        dialog.setCanceledOnTouchOutside(false)
        val adapter = TabPagerAdapter(this)
        val viewPager = dialog.findViewById<ViewPager2>(R.id.view_pager)
        val tabLayout = dialog.findViewById<TabLayout>(R.id.tab_layout)
        val skipBtn = dialog.findViewById<TextView>(R.id.skipBtn)
        val crossBtn = dialog.findViewById<ImageView>(R.id.crossBtn)

        viewPager.registerOnPageChangeCallback(PageVisibilityListener(crossBtn, skipBtn))
        skipBtn.setOnClickListener { closeDialogOnClick(dialog, it) }
        crossBtn.setOnClickListener { closeDialogOnTap(dialog, it) }

        viewPager.adapter = adapter
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()

        dialog.show()
    }

    /**
     * Page 0 shows only the cross button and page 1 only the skip button; any other position keeps
     * the last visibility.
     */
    class PageVisibilityListener(private val crossBtn: ImageView, private val skipBtn: TextView) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            when (position) {
                0 -> {
                    crossBtn.visibility = View.VISIBLE
                    skipBtn.visibility = View.GONE
                }

                1 -> {
                    crossBtn.visibility = View.GONE
                    skipBtn.visibility = View.VISIBLE
                }
            }
        }
    }
}
