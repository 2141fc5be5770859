/*
 * Keeps the cards of one SDK instance between the server and the local CardStore. Read methods
 * load CardEntity rows from the store and turn them into CardMeta through toMeta, and
 * getCardsByCategory also passes them through CardEvaluator with the current time in milliseconds.
 * syncCards is the only path that writes server data. It sends the stored card ids, merges the
 * returned cards with the stored ones, then applies deleted ids, categories, sync intervals and
 * the show-all-tab flag, and records the sync time last.
 */
package cards2

import app.api.CardRemoteSource
import app.api.ResponseKeys
import app.api.SyncKeys
import app.cards.CardStore
import app.cards.model.ElementKey
import app.device.TimeUtils
import app.request.CardsRequest
import app.sdk.SdkInstance
import app.sdk.Success
import cards.common.DisplayControl
import cards.common.VisibilityStatus
import cards.model.Accessibility
import cards.model.CampaignState
import cards.model.CardEntity
import cards.model.CardMeta
import cards.model.ShowTimeRange
import org.json.JSONArray
import org.json.JSONObject

/**
 * The cards of one instance: synced from the server into the local store and read back as CardMeta.
 */
internal class CardRepository(
    private val remoteSource: CardRemoteSource,
    private val localSource: CardStore,
    private val instance: SdkInstance
) {
    /**
     * Prefix of this class's log lines.
     */
    private val tag = "CardsCore_3.1.3_CardRepository"

    fun getCategories(): List<String> = localSource.getCategoryNames()

    /** The category's cards that may be shown now (show count, time slot, expiry). */
    fun getCardsByCategory(category: String): List<CardMeta> = CardEvaluator(instance.logger)
        .filterShowableCards(localSource.getCardsForCategory(category).map { toMeta(it) }, TimeUtils.getCurrentTimeMillis())

    /**
     * Returns every stored card as CardMeta, without the CardEvaluator filter that
     * getCardsByCategory applies.
     */
    fun getCards(): List<CardMeta> = localSource.getAllCardsList().map { toMeta(it) }

    fun isSyncEnabled(): Boolean = localSource.isSyncEnabled()

    /**
     * Counts the entries of getAllCards2, which is a different store read from the list used by
     * getCards and getUnClickedCount.
     */
    fun getNewCardCount(): Int = localSource.getAllCards2().size

    fun getUnClickedCount(): Int = localSource.getAllCardsList().count { !it.campaignState.isClicked }

    /**
     * Both counts become text before they are wrapped; for example, 3 unclicked cards become
     * Accessibility("3").
     */
    fun getCardStats(): Map<ElementKey, Accessibility> = mapOf(
        ElementKey.NEW_CARDS to Accessibility(getNewCardCount().toString()),
        ElementKey.UNCLICKED_CARDS to Accessibility(getUnClickedCount().toString())
    )

    /** Marks the card deleted; it drops out of every list. */
    fun getCategoryCount(cardId: String): Int = localSource.getCategoryCount(cardId)

    /**
     * Passes isNewCard on to setPinned and returns the store's Int unchanged.
     */
    fun markCardDelivered(cardId: String, isNewCard: Boolean): Int = localSource.setPinned(cardId, isNewCard)

    /** A card seen (firstSeen set) with expire_after_seen (seconds) gets its deletion time; else it is kept. */
    fun updateCardState(cardId: String, campaignState: CampaignState, payload: JSONObject, updatedTime: Long): Int =
        localSource.updateCard(cardId, campaignState, payload.optBoolean("is_pinned", false), payload.optLong("expire_after_seen", -1L)
            .takeIf { it != -1L && campaignState.firstSeen != -1L }?.let { campaignState.firstSeen + it } ?: -1L)

    /**
     * The store gets the current time in seconds, not the milliseconds used by the read and sync
     * methods.
     */
    fun deleteExpiredCards(): Int = localSource.getCardCountSince(TimeUtils.getCurrentTimeSeconds())

    fun clearAll() = localSource.clearCache()

    /** Asks the server for the cards changed since the last sync and stores them. */
    fun syncCards() {
        // When the store is disabled or unreachable, the sync returns before any request is made
        // and all stored data stays as it was.
        if (!localSource.isEnabled() || !localSource.isReachable()) {
            instance.logger.log { "$tag syncCards() : cards disabled, not syncing" }
            return
        }
        val body = JSONObject()
            .put(SyncKeys.CARD_IDS, JSONArray(localSource.getCardIds()))
            .put(SyncKeys.LAST_UPDATED_TIME, localSource.getStatsTimestamp())
        // The stored sync state goes into the request alongside the body.
        val result = remoteSource.fetchCardsRequest(CardsRequest(localSource.getCardSyncState(), body))
        // Any result other than Success ends the sync with nothing stored and no sync time
        // recorded.
        if (result !is Success<*>) return
        val data = (result.data as JSONObject).optJSONObject(ResponseKeys.DATA) ?: return
        // Stored cards keyed by card_id; a hit makes the server card an update and a miss makes it
        // new.
        val stored = localSource.getAllCards()
        val newCards = mutableListOf<CardEntity>()
        val updatedCards = mutableListOf<CardEntity>()
        // A missing cards array is read as empty, so the deletions, categories and flags below are
        // still applied.
        val cards = data.optJSONArray(ResponseKeys.CARDS) ?: JSONArray()
        for (i in 0 until cards.length()) {
            val json = cards.getJSONObject(i)
            val old = stored[json.getString("card_id")]
            // Server fields come from the JSON. Local state (row id, campaign state, deletion
            // time, new and deleted flags) is carried over from the stored card. For a new card
            // these become -1, a fresh campaign state, -1, true and false. A missing card_id or
            // category throws JSONException, and an unknown visibility_status name throws from
            // valueOf. Either ends the sync before anything is merged.
            val entity = CardEntity(
                old?.id ?: -1L, json.getString("card_id"),
                VisibilityStatus.valueOf(json.optString("visibility_status", VisibilityStatus.SHOW.name)),
                json.getString("category"), json.optLong(SyncKeys.LAST_UPDATED_TIME), json,
                json.optBoolean("is_pinned", false), old?.campaignState ?: campaignStateFromJson(null),
                old?.deletionTime ?: -1L, old?.isNewCard ?: true, old?.isDeleted ?: false, json.optInt("priority", 0)
            )
            if (old == null) newCards.add(entity) else updatedCards.add(entity)
        }
        // New and updated cards are written in one call after the loop.
        localSource.mergeCards(newCards, updatedCards)
        // Each deleted id goes through the same store call that getCategoryCount makes.
        data.optJSONArray(ResponseKeys.DELETED_CARD_IDS)?.let { ids ->
            for (i in 0 until ids.length()) localSource.getCategoryCount(ids.getString(i))
        }
        data.optJSONArray(ResponseKeys.CARD_CATEGORIES)?.let { localSource.saveCategories(it) }
        // Sync intervals are passed on only when present and parsed to a non-null value.
        data.optJSONObject(ResponseKeys.SYNC_INTERVALS)?.let { json ->
            syncIntervalFromJson(json)?.let { localSource.handleSyncResponse(it) }
        }
        // An absent flag is stored as false.
        localSource.setShowAllTab(data.optBoolean(ResponseKeys.SHOW_ALL_TAB, false))
        // Recorded only after every step above has run.
        localSource.setLastSyncTime(TimeUtils.getCurrentTimeMillis())
    }

    /**
     * Missing display_controls, show_time or meta_data objects read as empty ones. In that case
     * max_times_to_show falls back to -1 and the meta map is empty, rather than anything throwing.
     */
    private fun toMeta(entity: CardEntity): CardMeta {
        val payload = entity.campaignPayload
        val displayJson = payload.optJSONObject("display_controls") ?: JSONObject()
        val showTime = displayJson.optJSONObject("show_time") ?: JSONObject()
        val metaJson = payload.optJSONObject("meta_data") ?: JSONObject()
        return CardMeta(
            entity.id, entity.cardId, entity.category, entity.isPinned, entity.campaignState, entity.deletionTime,
            DisplayControl(
                displayJson.optLong("max_times_to_show", -1L),
                ShowTimeRange(showTime.optString("start_time", ""), showTime.optString("end_time", ""))
            ),
            metaJson.keys().asSequence().associateWith { metaJson.get(it) }, entity.isNewCard, entity.lastUpdatedTime,
            payload
        )
    }
}
