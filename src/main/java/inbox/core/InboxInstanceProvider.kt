package inbox.core

import android.content.Context
import core.device.MetaDataProvider
import database.DataAccessor
import inbox2.InboxRepositoryWrapper
import app.sdk.SdkInstance
import inbox.storage.LocalRepositoryImpl

object InboxInstanceProvider {

    /**
     * Keyed by the instance's storage, so each SDK instance gets its own repository, and a new one
     * when its storage is reopened (after the move to encrypted storage).
     */
    private val instances = LinkedHashMap<DataAccessor, InboxRepositoryWrapper>()

    fun getInstance(context: Context, sdkInstance: SdkInstance): InboxRepositoryWrapper {
        // The application context is kept, since the repository outlives this call in the cache.
        val ctx=context.applicationContext
        val dataAccessor = MetaDataProvider.getDataAccessor(ctx, sdkInstance)
        val inboxRepositoryWrapper =synchronized(InboxInstanceProvider::class.java) { instances[dataAccessor] }
        // Checked again under the lock so concurrent callers share one repository per instance.
        return inboxRepositoryWrapper ?: synchronized(InboxInstanceProvider::class.java) {
            var repository =
                instances[dataAccessor]
            if (repository==null){
                repository=InboxRepositoryWrapper(
                    LocalRepositoryImpl(
                        context = ctx,
                        dataAccessor = dataAccessor,
                        sdkInstance = sdkInstance
                    )
                )
            }
            // Stores the repository again even when it was found under the lock; the entry is
            // unchanged.
            this.instances[dataAccessor]=repository
            repository
        }
    }

}
