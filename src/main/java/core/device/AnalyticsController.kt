package core.device

import android.content.Context
import api.ApiManager
import api.ApiRepository
import app.device.NetworkRequestUtils
import app.log.LogBatcher
import app.sync2.BatchHelper
import app.sdk.SdkInstance
import authorization.AuthorizationRequestHandler
import network.AuthorityHandler
import storage.MetaRegistry
import user.state.StateNotifier
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands out the per-instance parts of the SDK, made once per instance and kept.
 */
object AnalyticsController {

    /**
     * The application context, kept when the first instance starts.
     */
    @Volatile
    lateinit var applicationContext: Context
        private set

    private val initStates = ConcurrentHashMap<String, InitState>()

    private val repositories = ConcurrentHashMap<String, LocalRepository>()

    private val controllers = ConcurrentHashMap<String, InstanceController>()

    private val metaRegistries = ConcurrentHashMap<String, MetaRegistry>()

    private val stateNotifiers = ConcurrentHashMap<String, StateNotifier>()

    private val logBatchers = ConcurrentHashMap<String, LogBatcher>()

    private val authorizationHandlers = ConcurrentHashMap<String, AuthorizationRequestHandler>()

    private val authorityHandlers = ConcurrentHashMap<String, AuthorityHandler>()

    private val batchHelpers = ConcurrentHashMap<String, BatchHelper>()

    /**
     * Keeps the application context and forgets the parts of an earlier instance of the same id.
     */
    @JvmStatic
    fun initialise(context: Context, instanceId: String) {
        applicationContext = context.applicationContext ?: context
        listOf(initStates, controllers, metaRegistries, stateNotifiers, logBatchers, authorizationHandlers, authorityHandlers, batchHelpers)
            .forEach { it.remove(instanceId) }
        repositories.remove(instanceId)?.dataAccessor?.dbAdapter?.close()
    }

    @JvmStatic
    fun getInitState(sdkInstance: SdkInstance): InitState =
        initStates.getOrPut(sdkInstance.instanceMeta.instanceId) { InitState() }

    /**
     * The instance's user storage (preferences and database).
     */
    @JvmStatic
    fun getStorageController(context: Context, sdkInstance: SdkInstance): LocalRepository =
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) {
            LocalRepository(context.applicationContext ?: context, sdkInstance)
        }

    /**
     * Drops the instance's storage objects, so the next use opens the files of its current layout.
     */
    @JvmStatic
    fun resetStorage(sdkInstance: SdkInstance) {
        repositories.remove(sdkInstance.instanceMeta.instanceId)?.dataAccessor?.dbAdapter?.close()
    }

    @JvmStatic
    fun getMetaRegistry(sdkInstance: SdkInstance): MetaRegistry =
        metaRegistries.getOrPut(sdkInstance.instanceMeta.instanceId) { MetaRegistry() }

    /**
     * The controller behind the public tracking API.
     */
    @JvmStatic
    fun forInstance(sdkInstance: SdkInstance): InstanceController =
        controllers.getOrPut(sdkInstance.instanceMeta.instanceId) { InstanceController(sdkInstance) }

    /**
     * Tells the instance's observers of user and session events.
     */
    @JvmStatic
    internal fun getStateNotifier(sdkInstance: SdkInstance): StateNotifier =
        stateNotifiers.getOrPut(sdkInstance.instanceMeta.instanceId) { StateNotifier(sdkInstance) }

    /**
     * Collects the instance's logs for upload.
     */
    @JvmStatic
    internal fun getInstance(context: Context, sdkInstance: SdkInstance): LogBatcher =
        logBatchers.getOrPut(sdkInstance.instanceMeta.instanceId) { LogBatcher(context.applicationContext ?: context, sdkInstance) }

    @JvmStatic
    fun getAuthorizationHandler(context: Context, sdkInstance: SdkInstance): AuthorizationRequestHandler =
        authorizationHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) {
            AuthorizationRequestHandler(context.applicationContext ?: context, sdkInstance)
        }

    @JvmStatic
    fun getAuthorityHandler(context: Context, sdkInstance: SdkInstance): AuthorityHandler =
        authorityHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) {
            AuthorityHandler(context.applicationContext ?: context, sdkInstance)
        }

    /**
     * Turns the instance's stored data into batches, one at a time.
     */
    @JvmStatic
    internal fun getBatchHelper(sdkInstance: SdkInstance): BatchHelper =
        batchHelpers.getOrPut(sdkInstance.instanceMeta.instanceId) { BatchHelper(sdkInstance) }

    /**
     * The instance's server calls.
     */
    @JvmStatic
    internal fun getApiRepository(context: Context, sdkInstance: SdkInstance): ApiRepository =
        ApiRepository(ApiManager(sdkInstance, NetworkRequestUtils.getInterceptorRequestHandlers(context, sdkInstance)))
}
