package core.device

import app.sdk.SdkInstance
import integration.IntegrationType
import java.util.Collections

/**
 * The initialised SDK instances, by app (workspace) id.
 */
object SdkInstanceRegistry {

    private val instances: MutableMap<String, SdkInstance> = Collections.synchronizedMap(LinkedHashMap())

    @JvmStatic
    fun addInstance(sdkInstance: SdkInstance) {
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
    }

    /**
     * The instance the app initialised as its default one.
     */
    @JvmStatic
    fun getDefaultInstance(): SdkInstance? =
        synchronized(instances) { instances.values.firstOrNull { it.instanceMeta.enabledFlag } }

    @JvmStatic
    fun getInstanceByAppId(appId: String): SdkInstance? = instances[appId]

    /**
     * The instance of [appId], or the default instance when no app id is given.
     */
    @JvmStatic
    fun getInstanceOrDefault(appId: String?): SdkInstance? =
        if (appId == null) getDefaultInstance() else getInstanceByAppId(appId)

    @JvmStatic
    fun getInstanceForIntegration(integrationType: IntegrationType): SdkInstance? =
        synchronized(instances) { instances.values.firstOrNull { it.config.integrationPartner == integrationType } }

    @JvmStatic
    fun allInstances(): Map<String, SdkInstance> = synchronized(instances) { LinkedHashMap(instances) }
}
