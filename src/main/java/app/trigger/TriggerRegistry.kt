/*
 * Process-wide registry that hands out one CampaignHandler, one ModuleCacheManager and one
 * TriggerRepositoryHandler per app id, taken from sdkInstance.config.appId. Each getter first
 * reads its ConcurrentHashMap without locking. Only on a miss does it enter a block synchronized
 * on that map, check again, and create and store the object, so concurrent first calls for one app
 * id build a single instance. clearCaches empties all three maps, after which the next getter call
 * builds fresh objects.
 */
package app.trigger

import android.content.Context
import app.sdk.SdkInstance
import app.sync.CampaignModule as RegistrationType
import core.device.MetaDataProvider
import inapp.trigger.data.TriggerLocalRepositoryImpl
import inapp.trigger.repository.TriggerRepositoryHandler
import java.util.concurrent.ConcurrentHashMap

internal object TriggerRegistry {

    private val repositories: MutableMap<String, TriggerRepositoryHandler> = ConcurrentHashMap()

    private val moduleCacheManagers: MutableMap<String, ModuleCacheManager> = ConcurrentHashMap()

    private val triggerHandlers: MutableMap<String, CampaignHandler> = ConcurrentHashMap()

    internal fun clearCaches() {
        repositories.clear()
        moduleCacheManagers.clear()
        triggerHandlers.clear()
    }

    /**
     * The module argument is used only when the handler is first created; later calls for the same
     * app id return the stored handler whatever module they pass.
     */
    fun getTriggerHandler(
        context: Context,
        sdkInstance: SdkInstance,
        module: RegistrationType
    ): CampaignHandler = triggerHandlers[sdkInstance.config.appId] ?: synchronized(triggerHandlers) {
        triggerHandlers[sdkInstance.config.appId] ?: CampaignHandler(
                context,
                sdkInstance,
                module
        ).apply {
            triggerHandlers[sdkInstance.config.appId] = this
        }
    }

    fun getModuleCacheManager(sdkInstance: SdkInstance): ModuleCacheManager {
        return moduleCacheManagers[sdkInstance.config.appId] ?: synchronized(moduleCacheManagers) {
            moduleCacheManagers[sdkInstance.config.appId] ?: ModuleCacheManager(sdkInstance).apply {
                moduleCacheManagers[sdkInstance.config.appId] = this
            }
        }
    }

    fun getRepository(context: Context, sdkInstance: SdkInstance): TriggerRepositoryHandler {
        return repositories[sdkInstance.config.appId] ?: synchronized(repositories) {
            repositories[sdkInstance.config.appId] ?: TriggerRepositoryHandler(
                sdkInstance,
                TriggerLocalRepositoryImpl(context, MetaDataProvider.getDataAccessor(context, sdkInstance), sdkInstance)
            ).apply {
                repositories[sdkInstance.config.appId] = this
            }
        }
    }
}
