/*
 * Keeps one lazily built in-app object of each kind per SDK instance, in seven maps keyed by
 * instance id. Every getter goes through forInstance, which locks only the map it works on, so two
 * threads asking for the same new object get one shared object. A different SdkInstance object
 * under a known id replaces the stored one. The built objects that need a context get the
 * application context.
 */
package app.inapp4

import android.content.Context
import app.nortavan.NortaVanEventProcessor
import app.sdk.SdkInstance
import inapp.CampaignRepository
import inapp.MetaStorage
import nortavan.MetaState

/**
 * Holds the in-app module's objects of each SDK instance, created on first use.
 */
internal object InAppSdkRegistry {

    /**
     * Each value pairs the owning instance with its object, so forInstance can check the owner by
     * identity and not only by id.
     */
    private val controllers = mutableMapOf<String, Pair<SdkInstance, InAppController>>()
    private val modules = mutableMapOf<String, Pair<SdkInstance, InAppModule>>()
    private val repositories = mutableMapOf<String, Pair<SdkInstance, CampaignRepository>>()
    private val metaStorages = mutableMapOf<String, Pair<SdkInstance, MetaStorage>>()
    private val triggeredInAppHandlers = mutableMapOf<String, Pair<SdkInstance, TriggeredInAppHandler>>()
    private val deliveryLoggers = mutableMapOf<String, Pair<SdkInstance, DeliveryLogger>>()
    private val nortaVanProcessors = mutableMapOf<String, Pair<SdkInstance, NortaVanEventProcessor>>()

    /**
     * The object of the instance; an instance started again gets new ones.
     */
    private fun <T> MutableMap<String, Pair<SdkInstance, T>>.forInstance(sdkInstance: SdkInstance, create: () -> T): T =
        synchronized(this) {
            // Reuse needs the same id and the same SdkInstance object. If s1 under id "A" has an
            // object and a call then comes with s2, also under "A", takeIf fails and a new object
            // is built and overwrites it. Later calls with s1 then build yet again.
            val entry = get(sdkInstance.instanceMeta.instanceId)?.takeIf { it.first === sdkInstance }
                ?: Pair(sdkInstance, create()).also { put(sdkInstance.instanceMeta.instanceId, it) }
            entry.second
        }

    fun getHandler(sdkInstance: SdkInstance): InAppController =
        controllers.forInstance(sdkInstance) { InAppController(sdkInstance) }

    fun getModule(context: Context, sdkInstance: SdkInstance): InAppModule =
        modules.forInstance(sdkInstance) { InAppModule(context.applicationContext, sdkInstance) }

    fun getCampaignRepository(sdkInstance: SdkInstance): CampaignRepository =
        repositories.forInstance(sdkInstance) { CampaignRepository(sdkInstance) }

    /**
     * The context counts only on the call that builds. Later callers get the storage made from the
     * first caller's application context.
     */
    fun getMetaStorage(context: Context, sdkInstance: SdkInstance): MetaStorage =
        metaStorages.forInstance(sdkInstance) { MetaStorage(context.applicationContext, sdkInstance) }

    fun getTriggeredInAppHandler(context: Context, sdkInstance: SdkInstance): TriggeredInAppHandler =
        triggeredInAppHandlers.forInstance(sdkInstance) { TriggeredInAppHandler(context.applicationContext, sdkInstance) }

    fun getCampaignHandlerHelper(sdkInstance: SdkInstance): DeliveryLogger =
        deliveryLoggers.forInstance(sdkInstance) { DeliveryLogger(sdkInstance) }

    fun getNortaVanTracker(sdkInstance: SdkInstance): NortaVanEventProcessor =
        nortaVanProcessors.forInstance(sdkInstance) { NortaVanEventProcessor(sdkInstance) }

    /**
     * The stored test in-app session, read again from storage.
     */
    fun getNortaVanCache(context: Context, sdkInstance: SdkInstance): MetaState? =
        InAppUtils.getNortaVanMeta(getMetaStorage(context, sdkInstance))

    /**
     * How often the notification permission was asked for.
     */
    fun getRequestCounter(context: Context, sdkInstance: SdkInstance): NotificationRequestCounter =
        NotificationRequestCounter(context, sdkInstance)
}
