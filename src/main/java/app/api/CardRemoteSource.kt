/*
 * Passes each of the three card fetches straight to the CardApi it was given and returns that
 * call's ApiTask unchanged, so the repository can use it wherever a CardApi is expected.
 */
package app.api

import app.request.CardCategoriesRequest
import app.request.CardUserRequest
import app.request.CardsRequest
import app.sdk.ApiTask
import app.sdk.SdkInstance

/**
 * The server side of the card repository.
 */
internal class CardRemoteSource(private val client: CardApi, private val instance: SdkInstance) : CardApi {

    override fun fetchCardsRequest(request: CardsRequest): ApiTask = client.fetchCardsRequest(request)

    override fun fetchCardCategories(request: CardCategoriesRequest): ApiTask = client.fetchCardCategories(request)

    override fun fetchSyncIntervals(request: CardUserRequest): ApiTask = client.fetchSyncIntervals(request)
}
