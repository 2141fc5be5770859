/*
 * Keeps one CardCache, CardHandler and CardRepository per SDK instance, keyed by
 * instanceMeta.instanceId and created lazily on the first request. Each getter reads its
 * ConcurrentHashMap without locking. Only on a miss does it enter a block synchronized on the
 * class object, recheck the map and store a new object, so concurrent first calls for the same id
 * share one instance. All three maps share that one lock.
 */
package app.cards.internal

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import app.api.CardApiClient
import app.api.CardRemoteSource
import app.cards.CardRepositoryImpl
import app.sdk.SdkInstance
import cards2.CardCache
import cards2.CardRepository
import core.device.MetaDataProvider

internal object CardRegistry {
    private val storages: MutableMap<String, CardCache> = ConcurrentHashMap()

    private val handlers: MutableMap<String, CardHandler> = ConcurrentHashMap()
    private val repositories: MutableMap<String, CardRepository> = ConcurrentHashMap()

    fun getCardStorage(sdkInstance: SdkInstance): CardCache {
        val storage = storages[sdkInstance.instanceMeta.instanceId]
        return storage ?: synchronized(CardRegistry::class.java) {
            (storages[sdkInstance.instanceMeta.instanceId] ?: CardCache())
                .also { storages[sdkInstance.instanceMeta.instanceId] = it }
        }
    }

    /**
     * Returns the live map itself, so changes a caller makes also change what getCardHandler
     * returns.
     */
    fun getHandlers(): MutableMap<String, CardHandler> = handlers

    fun getCardHandler(sdkInstance: SdkInstance): CardHandler {
        val handler = handlers[sdkInstance.instanceMeta.instanceId]
        return handler ?: synchronized(CardRegistry::class.java) {
            (handlers[sdkInstance.instanceMeta.instanceId] ?: CardHandler(sdkInstance))
                .also { handlers[sdkInstance.instanceMeta.instanceId] = it }
        }
    }

    fun getOrCreateRepository(context: Context, sdkInstance: SdkInstance): CardRepository {
        val repo = repositories[sdkInstance.instanceMeta.instanceId]
        return repo ?: synchronized(CardRegistry::class.java) {
            (repositories[sdkInstance.instanceMeta.instanceId] ?: buildRepository(context, sdkInstance))
                .also { repositories[sdkInstance.instanceMeta.instanceId] = it }
        }
    }

    /**
     * Uses the application context, so the repository, which is cached in this object for its
     * whole life, does not hold the caller's context; the API client gets the metadata that is
     * read when the repository is built.
     */
    private fun buildRepository(context: Context, sdkInstance: SdkInstance): CardRepository {
        val appContext = context.applicationContext
        return CardRepository(
            remoteSource = CardRemoteSource(
                client = CardApiClient(
                    sdkInstance, MetaDataProvider.getMetaData(appContext, sdkInstance)
                ),
                instance = sdkInstance
            ),
            localSource = CardRepositoryImpl(appContext, sdkInstance),
            instance = sdkInstance
        )
    }
}
