/*
 * Reads the app's own version code and version name from its package info; a missing name is given
 * as empty.
 */
package app.global

import android.content.Context
import app.sdk.AppMeta

object AppMetaProvider {

    @JvmStatic
    fun getAppMeta(context: Context): AppMeta {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        return AppMeta(info.versionCode, info.versionName ?: "")
    }
}
