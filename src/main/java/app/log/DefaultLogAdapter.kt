package app.log

import feature.FeatureChecker
import model.NamedValue

/**
 * The global logger's logcat output: everything in a debug build, errors and warnings otherwise.
 */
internal class DefaultLogAdapter : LogAdapter {

    override fun log(
        level: Int,
        tag: String,
        subTag: String,
        message: String,
        logData: List<NamedValue>,
        throwable: Throwable?
    ) {
        try {
            LogUtil.printLog(level, tag, subTag, LogUtil.formatLogData(logData, message), throwable)
        } catch (e: Throwable) {
        }
    }

    override fun isLoggable(level: Int): Boolean = FeatureChecker.isDebugBuild() || level <= 2
}
