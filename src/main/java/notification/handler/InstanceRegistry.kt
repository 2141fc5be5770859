package notification.handler

import android.content.Context
import app.messaging.MessagingComponent
import app.messaging.WidgetData
import app.sdk.SdkInstance
import core.device.AnalyticsController
import storage.LocalStorage

/**
 * Caches one storage, component and handler per instance id. Each is created once and then reused
 * for that id.
 */
internal object InstanceRegistry {

    private val storageCache = mutableMapOf<String, WidgetData>()

    private val componentCache = mutableMapOf<String, MessagingComponent>()

    private val handlerCache = mutableMapOf<String, NotificationHandler>()

    fun getStorage(context: Context, sdkInstance: SdkInstance): WidgetData {
        // The second lookup inside the lock stops two threads that both missed the first lookup
        // from creating separate copies.
        return storageCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(InstanceRegistry::class.java) {
            storageCache[sdkInstance.instanceMeta.instanceId] ?: WidgetData(LocalStorage(AnalyticsController.getStorageController(context, sdkInstance).dataAccessor, sdkInstance), sdkInstance).also {
                storageCache[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    fun getInstanceComponent(sdkInstance: SdkInstance): MessagingComponent {
        return componentCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(InstanceRegistry::class.java) {
            componentCache[sdkInstance.instanceMeta.instanceId] ?: MessagingComponent().also {
                componentCache[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    fun getNotificationHandler(sdkInstance: SdkInstance): NotificationHandler {
        return handlerCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(InstanceRegistry::class.java) {
            handlerCache[sdkInstance.instanceMeta.instanceId] ?: NotificationHandler(sdkInstance).also {
                handlerCache[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }
}
