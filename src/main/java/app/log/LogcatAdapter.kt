/*
 * Sends log calls to Android logcat through LogUtil, folding the named values into the message
 * text and gating them on the log config.
 */
package app.log

import feature.FeatureChecker
import model.NamedValue
import config2.RetryPolicy

/**
 * Logs messages to Android logcat.
 */
class LogcatAdapter(
    private val logConfig: RetryPolicy
) : LogAdapter {
    override fun log(
        level: Int,
        tag: String,
        subTag: String,
        message: String,
        logData: List<NamedValue>,
        throwable: Throwable?
    ) {
        try {
            // Any exception while formatting or printing is swallowed.
            LogUtil.printLog(
                level = level,
                tag = tag,
                subTag = subTag,
                message = LogUtil.formatLogData(logData, message),
                throwable = throwable
            )
        } catch (e: Throwable) {
        }
    }

    override fun isLoggable(level: Int): Boolean {
        // Either an enabled config or a debug build opens the gate, but the level threshold and
        // the feature check still have to pass.
        return (logConfig.isEnabled || FeatureChecker.isDebugBuild()) && logConfig.level >= level && FeatureChecker.isFeatureEnabled()
    }
}
