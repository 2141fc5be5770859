/*
 * Keeps process-wide caches keyed by SdkInstance, creating a WidgetData over LocalStorage, a
 * MessagingComponent or a NotificationHandler on the first request and returning that same object
 * afterwards. Each getter uses double-checked locking: a lock-free ConcurrentHashMap read, then a
 * second read and the insert inside a lock on the class object. Because every write happens under
 * that lock, concurrent first calls for one instance end up sharing a single object. All three
 * getters share the one lock, so a slow creation in one blocks first creations in the others.
 */
package notification.handler

import android.content.Context
import app.messaging.MessagingComponent
import app.messaging.WidgetData
import app.sdk.SdkInstance
import storage.LocalStorage
import java.util.concurrent.ConcurrentHashMap

/**
 * Caches one storage, component and handler per instance. Each is created once and then reused
 * for that instance.
 */
internal object InstanceRegistry {

    private val storageCache: MutableMap<SdkInstance, WidgetData> = ConcurrentHashMap()

    private val componentCache: MutableMap<SdkInstance, MessagingComponent> = ConcurrentHashMap()

    private val handlerCache: MutableMap<SdkInstance, NotificationHandler> = ConcurrentHashMap()

    fun getStorage(context: Context, sdkInstance: SdkInstance): WidgetData {
        return storageCache[sdkInstance] ?: synchronized(InstanceRegistry::class.java) {
            // The application context is stored rather than the caller's context, because the
            // cached storage stays in this object for the life of the process.
            storageCache[sdkInstance] ?: WidgetData(LocalStorage(context.applicationContext, sdkInstance), sdkInstance).also {
                storageCache[sdkInstance] = it
            }
        }
    }

    fun getInstanceComponent(sdkInstance: SdkInstance): MessagingComponent {
        return componentCache[sdkInstance] ?: synchronized(InstanceRegistry::class.java) {
            componentCache[sdkInstance] ?: MessagingComponent().also {
                componentCache[sdkInstance] = it
            }
        }
    }

    fun getNotificationHandler(sdkInstance: SdkInstance): NotificationHandler {
        return handlerCache[sdkInstance] ?: synchronized(InstanceRegistry::class.java) {
            handlerCache[sdkInstance] ?: NotificationHandler(sdkInstance).also {
                handlerCache[sdkInstance] = it
            }
        }
    }
}
