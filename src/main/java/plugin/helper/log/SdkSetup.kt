package plugin.helper.log

import app.async.Job
import app.config.DatabaseManager
import app.config.DataCenterConfig
import app.config.RemoteConfig
import app.sdk.InstanceConfig
import app.sdk.SdkInstance
import com.moengage.core.MoEngage
import core.device.AnalyticsController
import core.device.InitialisationStatus
import core.device.SdkInstanceRegistry
import core.storage.StorageKeys
import state.SdkState
import storage.getCommonPreferences

/**
 * Starts SDK instances.
 */
object SdkSetup {

    /**
     * The system property naming the base url of the SDK's server, e.g. "http://127.0.0.1:8080";
     * when set it replaces the data centre's host.
     */
    const val SERVER_URL_PROPERTY = "sdk.server.url"

    object Initializer {

        /**
         * Creates and registers the instance of the builder's app id and starts it in the
         * background. [initConfig], when given, replaces the builder's config (for instance one
         * read from resources by ConfigLoader). The first instance started is the default one.
         */
        @JvmStatic
        fun initialise(builder: MoEngage.Builder, initConfig: DatabaseManager?, sdkState: SdkState): SdkInstance {
            val context = builder.context
            AnalyticsController.initialise(context)
            val config = initConfig ?: builder.config
            System.getProperty(SERVER_URL_PROPERTY)?.let { config.dataCenterConfig = DataCenterConfig(it) }
            val defaultInstance = SdkInstanceRegistry.getDefaultInstance()
            val isDefault = defaultInstance == null || defaultInstance.instanceMeta.instanceId == config.appId
            val storedConfig = getCommonPreferences(context)
                .getString("${StorageKeys.remoteConfigurationKey}_${config.appId}", null)
            val sdkInstance = SdkInstance(
                InstanceConfig(config.appId, isDefault, true),
                config,
                storedConfig?.let(RemoteConfig::fromJson) ?: RemoteConfig()
            )
            AnalyticsController.getInitState(sdkInstance).sdkState = sdkState
            SdkInstanceRegistry.addInstance(sdkInstance)
            sdkInstance.taskManager.submit(Job("INITIALISATION", true) {
                AnalyticsController.getInitState(sdkInstance).state = InitialisationStatus.INITIALISED
                sdkInstance.logger.log(3) { "SdkSetup initialise() : instance ${config.appId} initialised" }
            })
            return sdkInstance
        }
    }
}
