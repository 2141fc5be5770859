/*
 * Prepares Flutter's loader and the MoEngage SDK when the process starts, then gives ChartHelper a
 * MutableContextWrapper around the application context. currentActivity is never assigned here.
 */
package com.example.sbi_capital_securities

import android.app.Activity
import android.content.MutableContextWrapper
import app.flutter2.FlutterInjector
import com.moengage.core.MoEngage
import com.brivibex.msxtream.utils.MSXtreamApplication
import config2.DisplayConfig
import config2.RetryPolicy
import region.DataCenter
import moengage.flutter.MoEFlutterInitializer

open class ChartApplication :MSXtreamApplication(){
    var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        FlutterInjector.getInstance().flutterLoader.initialize(this)
        // Builds the MoEngage config from the app id in resources, DATA_CENTER_3, log settings and
        // notification icons, then initialises the Flutter plugin's default instance with it.
        val moeConfig = MoEngage.Builder(this, resources.getString(R.string.moengage_app_id), DataCenter.DATA_CENTER_3)
            .configureLogs(RetryPolicy(5, false))
            .configureNotificationMetaData(
                DisplayConfig(
                    R.drawable.ic_notification,
                    R.mipmap.ic_launcher,
                    -1,
                    true,
                    false,
                    true
                )
            )
        MoEFlutterInitializer.initialiseDefaultInstance(this, moeConfig)
        // The wrapper's base context can later be swapped without replacing ChartHelper's
        // reference.
        ChartHelper.mMutableContext = MutableContextWrapper(applicationContext)
    }
}
