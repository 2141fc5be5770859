package plugin.helper.log

import app.cards.internal.CardModuleManager
import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import app.async.Job
import app.config.DataCenterConfig
import app.config.DatabaseManager
import app.config.RemoteConfig
import app.device.NetworkRequestUtils
import app.log.SdkLogAdapter
import app.sdk.InstanceConfig
import app.sdk.SdkInstance
import app.sdk.Success
import com.moengage.core.MoEngage
import app.inapp3.InAppManager
import config.ConfigApiResponseData
import config.ConfigMeta
import config.ConfigPayload
import config.PayloadRequest
import core.device.AnalyticsController
import core.device.ApplicationLifecycleHandler
import core.device.InitialisationStatus
import core.device.RegistrationCalls
import core.device.SdkInstanceRegistry
import core.storage.StorageKeys
import state.SdkState
import storage.EncryptionHandler
import storage.getCommonPreferences
import user.identity.UserIdentityHandler

/**
 * Starts SDK instances.
 */
object SdkSetup {

    /**
     * The system property naming the base url of the SDK's server, e.g. "http://127.0.0.1:8090";
     * when set, every SDK call goes there instead of the data centre.
     */
    const val SERVER_URL_PROPERTY = "sdk.server.url"

    private const val TAG = "Core_SdkSetup"

    object Initializer {

        /**
         * Creates and registers the instance of the builder's app id and starts it in the
         * background: stored data in the layout the server asks for, the server's config, the
         * device added once, uploaded logs when the server wants them. [initConfig], when given,
         * replaces the builder's config (for instance one read from resources by ConfigLoader).
         * The first instance started is the default one.
         */
        @JvmStatic
        fun initialise(builder: MoEngage.Builder, initConfig: DatabaseManager?, sdkState: SdkState): SdkInstance {
            val context = builder.context
            val config = initConfig ?: builder.config
            AnalyticsController.initialise(context, config.appId)
            System.getProperty(SERVER_URL_PROPERTY)?.let { config.dataCenterConfig = DataCenterConfig(it) }
            val defaultInstance = SdkInstanceRegistry.getDefaultInstance()
            val isDefault = defaultInstance == null || defaultInstance.instanceMeta.instanceId == config.appId
            val storedConfig = getCommonPreferences(context).getString(remoteConfigKey(config.appId), null)
            val sdkInstance = SdkInstance(
                InstanceConfig(config.appId, isDefault, true),
                config,
                storedConfig?.let(RemoteConfig::fromJson) ?: RemoteConfig()
            )
            AnalyticsController.getInitState(sdkInstance).sdkState = sdkState
            SdkInstanceRegistry.addInstance(sdkInstance)
            ApplicationLifecycleHandler.register(context)
            CardModuleManager.initialise()
            if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
            sdkInstance.taskManager.submit(Job("INITIALISATION", true) { start(context, sdkInstance) })
            return sdkInstance
        }
    }

    private fun start(context: Context, sdkInstance: SdkInstance) {
        try {
            EncryptionHandler(context, sdkInstance).setUpStorage()
            AnalyticsController.getInitState(sdkInstance).state = InitialisationStatus.INITIALISED
            syncRemoteConfig(context, sdkInstance)
            if (sdkInstance.remoteConfig.logConfig.isEnabled) {
                sdkInstance.logger.addAdapter(SdkLogAdapter(context, sdkInstance))
            }
            if (sdkInstance.config.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled) {
                AnalyticsController.getAuthorizationHandler(context, sdkInstance).verifyToken()
            }
            addDevice(context, sdkInstance)
            InAppManager.initialise(context, sdkInstance)
            sdkInstance.logger.log(3) { "$TAG start() : instance ${sdkInstance.instanceMeta.instanceId} started" }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$TAG start() : " }
        }
    }

    /**
     * Fetches the server's config; a new one is stored, applied, and brings the stored data into
     * the layout it asks for.
     */
    private fun syncRemoteConfig(context: Context, sdkInstance: SdkInstance) {
        val request = PayloadRequest(
            NetworkRequestUtils.getConfigRequest(context, sdkInstance),
            ConfigPayload(
                NetworkRequestUtils.getQueryParamsMap(context, sdkInstance).build(),
                ConfigMeta(AnalyticsController.getMetaRegistry(sdkInstance).getMetas().toList())
            )
        )
        val result = AnalyticsController.getApiRepository(context, sdkInstance).loadConfig(request)
        if (result !is Success<*>) return
        val configJson = (result.data as ConfigApiResponseData).data
        val remoteConfig = RemoteConfig.fromJson(configJson)
        getCommonPreferences(context).edit()
            .putString(remoteConfigKey(sdkInstance.instanceMeta.instanceId), configJson).commit()
        sdkInstance.remoteConfig = remoteConfig
        AnalyticsController.resetStorage(sdkInstance)
        EncryptionHandler(context, sdkInstance).setUpStorage()
        UserIdentityHandler(sdkInstance).copyUidToIdentifiers(context)
    }

    /**
     * Sends the device's details once per install and app version.
     */
    private fun addDevice(context: Context, sdkInstance: SdkInstance) {
        val repository = AnalyticsController.getStorageController(context, sdkInstance)
        val preferences = repository.dataAccessor.preferences
        if (preferences.getBoolean(StorageKeys.isDeviceRegisteredKey, false)) return
        if (RegistrationCalls.addDevice(context, sdkInstance)) {
            preferences.putBoolean(StorageKeys.isDeviceRegisteredKey, true)
        }
    }

    private fun remoteConfigKey(appId: String) = "${StorageKeys.remoteConfigurationKey}_$appId"
}
