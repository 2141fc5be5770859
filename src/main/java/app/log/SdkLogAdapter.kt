/*
 * Forwards log calls for one SDK instance to that instance's AnalyticsController, gated by the
 * instance's log config.
 */
package app.log

import android.content.Context
import app.sdk.SdkInstance
import model.NamedValue
import core.device.AnalyticsController

internal class SdkLogAdapter(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : LogAdapter {
    override fun log(
        level: Int,
        tag: String,
        subTag: String,
        message: String,
        logData: List<NamedValue>,
        throwable: Throwable?
    ) {
        // Tag and subTag are not forwarded.
        AnalyticsController.getInstance(context, sdkInstance)
            .log(
                level = level,
                message = message,
                logData = logData,
                throwable = throwable
            )
    }

    override fun isLoggable(level: Int): Boolean {
        // Uses only the enabled flag and level threshold; unlike LogcatAdapter, a debug build does
        // not open the gate.
        return LogUtil.shouldLogAt(sdkInstance.config.logConfig, level)
    }
}
