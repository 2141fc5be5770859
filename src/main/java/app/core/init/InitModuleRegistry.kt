/*
 * Builds the meta sent after an app version change. Equal codes give an empty map; any difference,
 * upgrade or downgrade, gives both codes as strings.
 */
package app.core.init

import android.content.Context
import app.sdk.SdkInstance

/**
 * The SDK meta reported with the first batch after the app's version changed.
 */
internal class InitModuleRegistry private constructor() {

    fun getSdkMeta(previousVersionCode: Int, currentVersionCode: Int): Map<String, String> =
        if (previousVersionCode == currentVersionCode) {
            emptyMap()
        } else {
            // Previous 12 and current 13 give {"previous_app_version": "12", "app_version": "13"}.
            mapOf("previous_app_version" to previousVersionCode.toString(), "app_version" to currentVersionCode.toString())
        }

    companion object {
        /**
         * getInstance always returns this single object.
         */
        private val instance = InitModuleRegistry()

        @JvmStatic
        fun getInstance(context: Context, sdkInstance: SdkInstance): InitModuleRegistry = instance
    }
}
