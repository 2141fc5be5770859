/*
 * Starts the SDK from a builder, using either an enabled state or a caller-given state, and sets
 * the RTT flag. It then records a flutter integration entry for the builder's app id on the
 * main-thread executor. The version in that entry comes from a config.json packaged in the app's
 * Flutter assets. Failures while initialising are logged rather than thrown to the caller.
 */
package moengage.flutter

import android.content.Context
import app.log.Logger
import app.sdk.IntegrationMeta
import com.moengage.core.MoEngage
import executor.MainThreadDispatcher
import java.io.BufferedReader
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import integration.IntegrationHelper
import plugin.helper.log.SdkSetup
import state.SdkState

class MoEFlutterInitializer {

    companion object {
        private const val TAG = "MoEFlutter_MoEInitializer"

        @JvmOverloads
        @JvmStatic
        fun initialiseDefaultInstance(
            context: Context,
            builder: MoEngage.Builder,
            isRttEnabled: Boolean = false
        ) {
            try {
                Logger.log { "$TAG initialiseDefaultInstance() : Will try to initialize the sdk." }
                // This overload always passes SdkState.ENABLED; the overload below takes the state
                // from the caller.
                SdkSetup.Initializer.initialise(builder, null, SdkState.ENABLED)
                    // The asset read and integration registration are handed to the main-thread
                    // executor, not run inline.
                    addIntegrationMetaAsync(context, builder.appId)
                RttConfig.setEnabled(isRttEnabled)
            } catch (e: Throwable) {
                // Catching Throwable means a failed setup only produces a log, so the host app's
                // startup continues.
                Logger.log(1, e) { "$TAG initialiseDefaultInstance() : " }
            }
        }

        @JvmOverloads
        @JvmStatic
        fun initialiseDefaultInstance(
            context: Context,
            builder: MoEngage.Builder,
            sdkState: SdkState,
            isRttEnabled: Boolean = false
        ) {
            try {
                Logger.log { "$TAG initialiseDefaultInstance() : Will try to initialize the sdk." }
                SdkSetup.Initializer.initialise(builder, null, sdkState)
                addIntegrationMetaAsync(context, builder.appId)
                RttConfig.setEnabled(isRttEnabled)
            } catch (e: Throwable) {
                Logger.log(1, e) { "$TAG initialiseDefaultInstance() : " }
            }
        }

        @JvmStatic
        private fun addIntegrationMetaAsync(
            context: Context,
            appId: String
        ) {
            MainThreadDispatcher.getExecutor().execute { addIntegrationMeta(context, appId) }
        }

        @JvmStatic
        private fun addIntegrationMeta(context: Context, appId: String) {
            Logger.log { "$TAG addIntegrationMeta(): Add Integration Meta for AppId : $appId" }
            IntegrationHelper.addIntegrationMeta(
                IntegrationMeta(
                    type = "flutter", version = getMoEngageFlutterVersion(context)
                ),
                appId
            )
        }

        @JvmStatic
        private fun getMoEngageFlutterVersion(context: Context): String {
            return try {
                // The whole asset is read as text, parsed as JSON and its version field taken. A
                // missing file, malformed JSON or an absent key all go to the catch, which yields
                // an empty version string.
                context.assets
                    .open("flutter_assets/packages/moengage_flutter/config.json")
                    .bufferedReader().use(BufferedReader::readText)
                    .run { JSONObject(this) }
                    .getString("version")
            } catch (e: Throwable) {
                Logger.log(1, e) { "$TAG getMoEngageFlutterVersion() : " }
                return ""
            }
        }
    }
}
