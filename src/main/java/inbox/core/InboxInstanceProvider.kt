package inbox.core

import android.content.Context
import core.device.MetaDataProvider
import inbox.storage.InboxRepository
import app.sdk.SdkInstance
import inbox.storage.LocalRepositoryImpl

object InboxInstanceProvider {

    /**
     * Keyed by instance id, so each SDK instance gets its own repository.
     */
    private val instances = LinkedHashMap<String, InboxRepository>()

    fun getInstance(context: Context, sdkInstance: SdkInstance): InboxRepository {
        // The application context is kept, since the repository outlives this call in the cache.
        val ctx=context.applicationContext
        val inboxRepositoryWrapper =instances[sdkInstance.instanceMeta.instanceId]
        // Checked again under the lock so concurrent callers share one repository per instance.
        return inboxRepositoryWrapper ?: synchronized(InboxInstanceProvider::class.java) {
            var repository =
                instances[sdkInstance.instanceMeta.instanceId]
            if (repository==null){
                repository=LocalRepositoryImpl(
                        context = ctx,
                        dataAccessor = MetaDataProvider.getDataAccessor(
                            context = ctx,
                            sdkInstance = sdkInstance
                        ),
                        sdkInstance = sdkInstance
                    )
            }
            // Stores the repository again even when it was found under the lock; the entry is
            // unchanged.
            this.instances[sdkInstance.instanceMeta.instanceId]=repository
            repository
        }
    }

}
