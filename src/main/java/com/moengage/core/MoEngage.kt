package com.moengage.core

import android.content.Context
import app.config.DatabaseManager
import config2.DisplayConfig
import config2.RetryPolicy
import region.DataCenter

/**
 * The SDK's entry point; the app builds the init config of its default instance with [Builder].
 */
class MoEngage private constructor() {

    /**
     * The init config of one instance, with the app id and data centre the app is registered in.
     */
    class Builder(context: Context, val appId: String, dataCenter: DataCenter) {

        val context: Context = context.applicationContext ?: context

        val config: DatabaseManager = DatabaseManager(appId).also { it.dataCenter = dataCenter }

        fun configureLogs(logConfig: RetryPolicy): Builder = apply { config.logConfig = logConfig }

        fun configureNotificationMetaData(displayConfig: DisplayConfig): Builder =
            apply { config.pushConfig.meta = displayConfig }
    }
}
