/*
 * Renders a home-screen portfolio widget from strings stored in the "Home.Widget.Pref" shared
 * preferences. A DATA_CHANGED broadcast in onReceive looks up every instance of this provider and
 * passes them through onUpdate to updateWidget, which builds one RemoteViews per widget id.
 * updateWidget picks one of three states from the stored strings: an error panel, a portfolio
 * panel filled by bindWidgetData, or a content panel with a valuation message. It switches the
 * visibility of group3, group4 and group6 so that one of them shows. setValueTextColor colours
 * percentage figures by their sign, and onEnabled logs a creation analytics event.
 */
package com.example.sbi_capital_securities

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import app.widget.BaseWidgetProvider
import app.widget.PortfolioData
import app.widget.WidgetLauncher
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

class AppWidgetProvider : BaseWidgetProvider() {

    /**
     * Reassigned from the incoming context on every onReceive and in onEnabled; only onEnabled
     * logs through it.
     */
    var analytics: FirebaseAnalytics? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class handles the standard broadcasts first, so the refresh below runs in
        // addition to them.
        super.onReceive(context, intent)
        analytics = context?.let { FirebaseAnalytics.getInstance(it) }
        // Only this action triggers a refresh here; the intent's extras become the Bundle passed
        // down to updateWidget.
        if (ACTION_DATA_CHANGED == intent?.action) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = context?.let {
                // Naming this provider class limits the lookup to this widget's own instances.
                ComponentName(it, com.example.sbi_capital_securities.AppWidgetProvider::class.java)
            }
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            val widgetData = intent?.extras
           if (appWidgetIds != null && context != null) {
               // Missing extras fall back to an empty Bundle because onUpdate's Bundle parameter
               // is non-null.
               var widgetData = widgetData ?: Bundle()
                onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds, widgetData)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: Bundle
    ) {
        // Each id is redrawn on its own from the same shared preferences, so all instances show
        // the same state.
        for (widgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId, widgetData)
        }
    }

    /**
     * Shows the portfolio panel (group3) and hides the others before filling it from a string map;
     * on a null or empty map the panel stays visible with the texts the layout already holds.
     */
    fun bindWidgetData(widgetData: Map<*, *>?, remoteViews: RemoteViews, context: Context) {
        remoteViews.setViewVisibility(R.id.group4, View.GONE)
        remoteViews.setViewVisibility(R.id.group6, View.GONE)
        remoteViews.setViewVisibility(R.id.group3, View.VISIBLE)
        if (widgetData.isNullOrEmpty()) {
            return
        }
        // The fields read below are shown as strings, and "--" marks a percentage with no value.
        val portfolioData = PortfolioData().populateFrom(widgetData)
        remoteViews.setTextViewText(R.id.text1_value, portfolioData.portFolioSum)
        if(portfolioData.unrealPLPercentage != "--") {
            setValueTextColor(context, remoteViews, R.id.text3_percent, portfolioData.unrealPLPercentage)
            remoteViews.setTextViewText(R.id.text3_percent, "(" +portfolioData.unrealPLPercentage + "%)")
        }else{
            remoteViews.setTextViewText(R.id.text3_percent, portfolioData.unrealPLPercentage)
        }
        remoteViews.setTextViewText(R.id.today_value, portfolioData.todayPLSum)
        if(portfolioData.todayPLPercentage != "--") {
            setValueTextColor(context, remoteViews, R.id.today_percent, portfolioData.todayPLPercentage)
            remoteViews.setTextViewText(R.id.today_percent, "(" +portfolioData.todayPLPercentage + "%)")
        }else{
            remoteViews.setTextViewText(R.id.today_percent, portfolioData.todayPLPercentage)
        }
        remoteViews.setTextViewText(R.id.total_portfolio_value, portfolioData.totalPortfolioValue)
        remoteViews.setTextViewText(R.id.investment_value, portfolioData.investmentValue)
        remoteViews.setTextViewText(R.id.text5_value, portfolioData.time)
    }

    /**
     * Parses value as a Double and picks red below zero, black at exactly zero and green above.
     * For example, "-0.5" gives red, "0.00" gives black and "3" gives green.
     */
    fun setValueTextColor(
        context: Context,
        remoteViews: RemoteViews,
        id: Int,
        value: String
    ) {
        if (value.toDouble() < 0.0) {
            remoteViews.setTextColor(
                id,
                context.getColor(com.example.sbi_capital_securities.R.color.red)
            )
        } else if (value.toDouble() == 0.0) {
            remoteViews.setTextColor(
                id,
                context.getColor(com.example.sbi_capital_securities.R.color.black)
            )
        } else {
            remoteViews.setTextColor(
                id,
                context.getColor(com.example.sbi_capital_securities.R.color.green)
            )
        }
    }

    /**
     * Shows group4 and hides the portfolio (group3) and error (group6) panels; callers then set
     * the message text and button visibility.
     */
    fun showContentState(remoteViews: RemoteViews) {
        remoteViews.setViewVisibility(R.id.group4, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.group3, View.GONE)
        remoteViews.setViewVisibility(R.id.group6, View.GONE)

    }

    fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetId: Int,
        widgetData: Bundle?
    ) {
        // Each tap target opens MainActivity with its own extras string and request code; all four
        // are rebuilt on every update.
        var loginPendingIntent = WidgetLauncher.createPendingIntent(context, MainActivity::class.java, extras = "isFromWidgetLogin", requestCode = 0)
        var watchListPendingIntent = WidgetLauncher.createPendingIntent(context, MainActivity::class.java, extras = "isFromWatchList", requestCode = 1)
        var inVestmentPendingIntent = WidgetLauncher.createPendingIntent(context, MainActivity::class.java, extras = "isFromInvestment", requestCode = 2)
        var errorPendingIntent = WidgetLauncher.createPendingIntent(context, MainActivity::class.java, extras = "isFromError", requestCode = 404)
        // All inputs are stored as strings: "true" or "false" flags, a JSON portfolio map and an
        // error text.
        val widgetSharedPrefs = context.getSharedPreferences("Home.Widget.Pref", Context.MODE_PRIVATE)
        val isLoggedIn = widgetSharedPrefs.getString("isLogedIn", null)
        val portfolioData = widgetSharedPrefs.getString("donatePortFolioData", null)
        val jsonCodec = Gson()
        // Replaced by the Gson-parsed map when portfolio JSON is stored; PortfolioMapType supplies
        // the Map<String,String> target type.
        var jsonDataMap: Any? = emptyMap<Any, Any>()
        if (portfolioData != null) {
            jsonDataMap = jsonCodec.fromJson(portfolioData, PortfolioMapType().type)
        }
        val valuationSummaryData = widgetSharedPrefs.getString("valuationSummary", null)
        val erroMessage = widgetSharedPrefs.getString("errorMessage", null)
        val updateWidgetData =
            if (widgetData != null) widgetData.getSerializable("widgetData") else null
        val viewsWidget =
            RemoteViews(context.packageName, R.layout.activity_app_widget_provider)
        // Click handlers are attached to all four targets before a state is chosen, so they stay
        // bound whichever panel is visible.
        viewsWidget.setOnClickPendingIntent(R.id.trade_now, loginPendingIntent)
        viewsWidget.setOnClickPendingIntent(R.id.group3, watchListPendingIntent)
        viewsWidget.setOnClickPendingIntent(R.id.text4_borde, inVestmentPendingIntent)
        viewsWidget.setOnClickPendingIntent(R.id.group6, errorPendingIntent)
        // A non-empty error message takes priority over every other state and shows group6 with
        // that text.
        if(erroMessage != null && erroMessage.length > 0){
            viewsWidget.setViewVisibility(R.id.group4, View.GONE)
            viewsWidget.setViewVisibility(R.id.group3, View.GONE)
            viewsWidget.setViewVisibility(R.id.group6, View.VISIBLE)
            viewsWidget.setTextViewText(R.id.error_message, erroMessage)
        } else if (isLoggedIn == "true" && (portfolioData != null || valuationSummaryData != "false")) {
            
            // Reached only when isLoggedIn is "true" and either portfolio JSON exists or
            // valuationSummary is not "false"; a null valuationSummary also counts as not "false".
            // A "true" valuationSummary outranks stored portfolio data and shows the
            // last-valuation text with the investment link instead of trade_now.
            if(valuationSummaryData != null && valuationSummaryData == "true") {
                showContentState(viewsWidget)
                viewsWidget.setTextViewText(R.id.last_valuation_time, context.getText(R.string.last_valuation_time_message))
                viewsWidget.setViewVisibility(R.id.trade_now, View.GONE)
                viewsWidget.setViewVisibility(R.id.text4_borde, View.VISIBLE)
            }else if (portfolioData != null && portfolioData.length != 0){
                val data = jsonDataMap as Map<*, *>?
                bindWidgetData(data, viewsWidget, context)
            } else {
                // Logged in but with nothing usable to show: the same message and trade_now button
                // as the logged-out case.
                showContentState(viewsWidget)
                viewsWidget.setTextViewText(R.id.last_valuation_time, context.getText(R.string.last_valuation_message))
                viewsWidget.setViewVisibility(R.id.trade_now, View.VISIBLE)
                viewsWidget.setViewVisibility(R.id.text4_borde, View.GONE)
            }
        } else {
            // Covers a user who is not logged in, or who is logged in with valuationSummary
            // "false" and no portfolio JSON. It shows the content panel with
            // last_valuation_message and trade_now, and hides text4_borde.
            showContentState(viewsWidget)
            viewsWidget.setTextViewText(R.id.last_valuation_time, context.getText(R.string.last_valuation_message))
            viewsWidget.setViewVisibility(R.id.trade_now, View.VISIBLE)
            viewsWidget.setViewVisibility(R.id.text4_borde, View.GONE)
        }

        // Pushes the whole RemoteViews for this id, so every visibility this state needs must be
        // set in this call.
        appWidgetManager.updateAppWidget(widgetId, viewsWidget)
    }

    /**
     * Runs when the first instance is placed and logs "portfolio_widget_android" with a
     * "widget_android" parameter.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)

        analytics = context?.let { FirebaseAnalytics.getInstance(it) }

        val bundle = Bundle()
        bundle.putString("widget_android", "Home widget created")
        analytics?.logEvent("portfolio_widget_android", bundle)
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
    }

    companion object {
        /**
         * Broadcast action matched in onReceive to force a redraw from the stored preferences.
         */
        const val ACTION_DATA_CHANGED = "android.appwidget.action.DATA_CHANGED"
    }
}
