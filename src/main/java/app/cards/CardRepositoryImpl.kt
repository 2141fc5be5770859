/*
 * Stores cards in the local "CARDS" table and keeps related card state in key-value preferences:
 * sync times, the sync interval, the category list, shown and deleted id sets, a show-all flag and
 * an accessibility string. Both stores come from one data accessor obtained at construction. Each
 * read opens a cursor, hands it to the marshalling helper to build entities, and closes it in
 * finally. On any exception a read logs and returns an empty collection or null, while a write
 * returns the affected row count or -1. Most card queries keep only rows with visibility_status
 * "SHOW" and is_deleted 0, newest last_updated_time first, and clearCache wipes the table and
 * every preference key the class writes.
 */
package app.cards

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import cards.model.CampaignState
import core.device.MetaDataProvider
import database.QueryParams
import database.WhereClause
import app.device.CardsController
import filter.AttributePayloadBuilder
import stats.CardStats
import cards.model.CardEntity
import cards.model.SyncInterval
import network.BaseRequest2
import app.device.NetworkRequestUtils
import org.json.JSONArray
import org.json.JSONObject
import cards2.defaultSyncInterval
import cards2.syncIntervalFromJson
import cards2.syncIntervalToJson
import app.sdk.CardsSettings
import app.sdk.SdkInstance

/**
 * Implements CardStore with no state beyond the accessor and mapper, so every call reads the
 * database or preferences afresh instead of a cached copy.
 */
internal class CardRepositoryImpl(val context: Context, val sdkInstance: SdkInstance) : CardStore {

    private val logTag = "CardsCore_3.1.3_LocalRepositoryImpl"
    /**
     * Shared by all methods: getDbAdapter reaches the CARDS table and getPreferences the key-value
     * store.
     */
    private val storage = MetaDataProvider.getDataAccessor(context, sdkInstance)
    /**
     * Converts CardEntity and CampaignState into ContentValues and turns cursor rows back into
     * entities, ids or a map.
     */
    private val mapper = CardMarshallingHelper(context, sdkInstance)

    override fun getCardFilter(): CardStats? {
        return AttributePayloadBuilder.create(context, sdkInstance)
    }

    /**
     * Returns shown, not soft-deleted cards from every category, newest update first. On an
     * exception it falls through to the empty list, and finally still closes the cursor after a
     * return from try.
     */
    override fun getActiveCards(): List<CardEntity> {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = CardContract.getCardColumns(),
                    whereClause = WhereClause(
                        whereClause = "visibility_status = \"SHOW\"  AND is_deleted = 0 ",
                        whereArgs = arrayOf<String>()
                    ),
                    orderBy = "last_updated_time DESC"
                )
            )
            // The entity list is built here, before finally closes the cursor.
            return mapper.cardsFromCursor(cursor)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getCardsForCategory() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    /**
     * Same filter and order as getActiveCards, narrowed to one category. The category is bound as
     * the ? argument rather than written into the SQL text.
     */
    override fun getCardsForCategory(category: String): List<CardEntity> {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = CardContract.getCardColumns(),
                    whereClause = WhereClause(
                        whereClause = "category = ? AND visibility_status = \"SHOW\"  AND is_deleted = 0 ",
                        whereArgs = arrayOf(category)
                    ),
                    orderBy = "last_updated_time DESC"
                )
            )
            return mapper.cardsFromCursor(cursor)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getCardsForCategory() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    /**
     * Pinned cards within one category, with placeholders bound in order: "1" for is_pinned, then
     * the category.
     */
    override fun getPinnedCards(category: String): List<CardEntity> {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = CardContract.getCardColumns(),
                    whereClause = WhereClause(
                        whereClause = "is_pinned = ?  AND category = ?  AND visibility_status = \"SHOW\"  AND is_deleted = 0 ",
                        whereArgs = arrayOf("1", category)
                    ),
                    orderBy = "last_updated_time DESC"
                )
            )
            return mapper.cardsFromCursor(cursor)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getPinnedCardsForCategory() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    override fun getCardPreferences(): CardsSettings {
        return MetaDataProvider.getCardsSettings(context, sdkInstance)
    }

    override fun getCardSyncState(): BaseRequest2 {
        return NetworkRequestUtils.getConfigRequest(context, sdkInstance)
    }

    /**
     * Builds column values from the campaign state, adds the pin flag and an optional
     * deletion_time, then updates rows matching card_id. Returns the updated row count, so 0 means
     * no such card and -1 means an exception. For example, updateCard("a", state, true, -1L)
     * writes the state columns and is_pinned 1 but keeps the stored deletion_time.
     */
    override fun updateCard(
        cardId: String,
        campaignState: CampaignState,
        isPinned: Boolean,
        lastSeenTime: Long
    ): Int {
        return try {
            val contentValues = mapper.campaignStateToContentValues(campaignState)
            // The flag is stored as an integer, 1 for true and 0 for false, matching the
            // "is_pinned = ?" filters that bind "1".
            contentValues.put("is_pinned", if (isPinned) 1 else 0)
            // -1 leaves the stored deletion time unchanged
            if (lastSeenTime != -1L) {
                contentValues.put("deletion_time", lastSeenTime)
            }
            storage.getDbAdapter().update(
                "CARDS",
                contentValues,
                WhereClause(
                    whereClause = "card_id = ? ",
                    whereArgs = arrayOf(cardId)
                )
            )
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag updateCardState() : " }
            -1
        }
    }

    /**
     * Inserts all new cards in one bulk call first, then updates existing cards one at a time. Any
     * exception is logged and stops the remaining updates, while rows already written stay
     * written.
     */
    override fun mergeCards(newCardList: List<CardEntity>, updateCardList: List<CardEntity>) {
        try {
            val newCardsContentValues = newCardList.map { mapper.cardToContentValues(it) }
            storage.getDbAdapter().bulkInsert(
                "CARDS",
                newCardsContentValues
            )
            // Updates match on the _id row key taken from card.id, not on card_id, so each card in
            // updateCardList must carry its stored row id.
            updateCardList.forEach { card ->
                storage.getDbAdapter().update(
                    "CARDS",
                    mapper.cardToContentValues(card),
                    WhereClause(
                        whereClause = "_id = ? ",
                        whereArgs = arrayOf(card.id.toString())
                    )
                )
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag addOrUpdateCards() : " }
        }
    }

    /**
     * Reads card_stats_last_sync_time, the key setLastStatsSync writes, and returns 0 when it was
     * never set.
     */
    override fun getLastSyncTime(): Long {
        return storage.getPreferences().getLong(
            "card_stats_last_sync_time",
            0L
        )
    }

    /**
     * Collects card_id of every row not soft-deleted, whether shown or hidden, in no set order.
     * The try/catch is an expression, so the catch value becomes the result and finally closes the
     * cursor afterwards.
     */
    override fun getCardIds(): List<String> {
        var cursor: Cursor? = null
        return try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = arrayOf("card_id"),
                    whereClause = WhereClause(
                        whereClause = "is_deleted = 0 ",
                        whereArgs = null
                    )
                )
            )
            mapper.cardIdsFromCursor(cursor)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getCardIds() : " }
            emptyList()
        } finally {
            cursor?.close()
        }
    }

    /**
     * The interval is kept as JSON text under card_sync_interval, written by handleSyncResponse. A
     * missing or blank value, a null from syncIntervalFromJson, or a parse exception all produce
     * defaultSyncInterval(), so bad stored data never reaches the caller as an error.
     */
    override fun getCardAttributes(): SyncInterval {
        val jsonSyncInterval = storage.getPreferences().getString(
            "card_sync_interval", ""
        )
        return if (jsonSyncInterval.isNullOrBlank()) {
            defaultSyncInterval()
        } else {
            try {
                val jsonObject = JSONObject(jsonSyncInterval)
                syncIntervalFromJson(jsonObject)
                    ?: defaultSyncInterval()
            } catch (e: Exception) {
                sdkInstance.logger.log(1, e) { "$logTag getSyncInterval() : " }
                defaultSyncInterval()
                // In case of error, return default sync interval
            }
        }
    }

    /**
     * Same shown, not-deleted, newest-first query as getActiveCards and getAllCardsList, here
     * passing null rather than an empty array for the arguments.
     */
    override fun getVisibleCards(): List<CardEntity> {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = CardContract.getCardColumns(),
                    whereClause = WhereClause(
                        whereClause = "visibility_status = \"SHOW\"  AND is_deleted = 0 ",
                        whereArgs = null
                    ),
                    orderBy = "last_updated_time DESC"
                )
            )
            return mapper.cardsFromCursor(cursor)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getVisibleCards() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    /**
     * Deletes rows instead of counting them: a row goes when its deletion_time is positive and
     * below lastSeenTime. It returns the number removed, or -1 on an exception. With lastSeenTime
     * 1000, rows at 999 are deleted, while rows at 1000 or with an unset deletion_time of 0 are
     * kept.
     */
    override fun getCardCountSince(lastSeenTime: Long): Int {
        return try {
            storage.getDbAdapter().delete(
                "CARDS",
                WhereClause(
                    whereClause = "deletion_time < ? AND deletion_time > 0",
                    whereArgs = arrayOf(lastSeenTime.toString())
                )
            )
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag removeExpiredCards() : " }
            -1
        }
    }

    /**
     * Reads every row with no where clause, including hidden and soft-deleted cards, and builds
     * the map with cardMapFromCursor.
     */
    override fun getAllCards(): Map<String, CardEntity> {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = CardContract.getCardColumns(),
                    whereClause = null,
                    orderBy = "last_updated_time DESC"
                )
            )
            return mapper.cardMapFromCursor(cursor)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getAllCards() : " }
        } finally {
            cursor?.close()
        }
        return emptyMap()
    }

    /**
     * Written under card_stats_last_sync_time, which getLastSyncTime reads back.
     */
    override fun setLastStatsSync(lastSeenTime: Long) {
        storage.getPreferences().putLong("card_stats_last_sync_time", lastSeenTime)
    }

    /**
     * Written under card_last_sync_time, which getStatsTimestamp reads back.
     */
    override fun setLastSyncTime(syncTime: Long) {
        storage.getPreferences().putLong("card_last_sync_time", syncTime)
    }

    /**
     * Adds the given ids to the card_shown_ids set by reading the current set, copying it into a
     * mutable set (duplicates collapse) and writing the union back. For example, stored {a} plus
     * {a, b} saves {a, b}.
     */
    override fun setDeletedIds(cardIds: Set<String>) {
        val shownIds = getAllCategoryNames()
        val updatedCardIds = shownIds.toMutableSet().apply { addAll(cardIds) }
        storage.getPreferences().putStringSet("card_shown_ids", updatedCardIds)
    }

    /**
     * Removes card_deleted_ids, the set that removeCards keeps growing.
     */
    override fun refreshCards() {
        storage.getPreferences().remove("card_deleted_ids")
    }

    /**
     * Shown, not-deleted cards whose is_new_card is 1, the flag setPinned writes. There is no
     * orderBy, so the row order is left to the database.
     */
    override fun getAllCards2(): List<CardEntity> {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = CardContract.getCardColumns(),
                    whereClause = WhereClause(
                        whereClause = "visibility_status = \"SHOW\"  AND is_deleted = 0  AND is_new_card = ? ",
                        whereArgs = arrayOf("1")
                    )
                )
            )
            return mapper.cardsFromCursor(cursor)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getNewCards() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    /**
     * Reads card_last_sync_time, the key setLastSyncTime writes, and returns 0 when it was never
     * set.
     */
    override fun getStatsTimestamp(): Long {
        return storage.getPreferences().getLong(
            "card_last_sync_time",
            0L
        )
    }

    /**
     * The array is saved as JSON text, which getCategoryNames parses back into strings.
     */
    override fun saveCategories(categories: JSONArray) {
        sdkInstance.logger.log { "$logTag storeCategories() : $categories" }
        storage.getPreferences().putString("card_categories", categories.toString())
    }

    /**
     * Overwrites card_accessibility_data; getUserId reads this key and resetCards removes it.
     */
    override fun deleteCategory(accessibilityData: String) {
        storage.getPreferences().putString("card_accessibility_data", accessibilityData)
    }

    /**
     * Reads the flag that setShowAllTab writes, false when it was never set.
     */
    override fun isSyncEnabled(): Boolean {
        return storage.getPreferences().getBoolean("card_show_all_tab", false)
    }

    /**
     * Drops the card_shown_ids set that setDeletedIds and getAllCategoryNames use.
     */
    override fun clearAllCards() {
        storage.getPreferences().remove("card_shown_ids")
    }

    /**
     * Asks MetaDataProvider for the cards settings on each call, so the answer follows the current
     * configuration.
     */
    override fun isReachable(): Boolean {
        return MetaDataProvider.getCardsSettings(context, sdkInstance).isEnabled()
    }

    override fun getDeviceId(): String? {
        return MetaDataProvider.getDeviceId(context, sdkInstance)
    }

    /**
     * Serialises the interval to JSON text, the inverse of the parsing in getCardAttributes.
     */
    override fun handleSyncResponse(syncInterval: SyncInterval) {
        val jsonSyncInterval = syncIntervalToJson(syncInterval).toString()
        storage.getPreferences().putString("card_sync_interval", jsonSyncInterval)
    }

    override fun resetCards() {
        storage.getPreferences().remove("card_accessibility_data")
    }

    override fun getUserId(): String? {
        return storage.getPreferences().getString(
            "card_accessibility_data",
            null
        )
    }

    /**
     * Empties the table first, then removes all eight preference keys this class writes. If the
     * delete throws, no preference key is removed, because the removals come after it inside the
     * same try.
     */
    override fun clearCache() {
        try {
            // A null where clause matches every row.
            storage.getDbAdapter().delete("CARDS", null)
            val preferences = storage.getPreferences()
            preferences.remove("card_last_sync_time")
            preferences.remove("card_categories")
            preferences.remove("card_sync_interval")
            preferences.remove("card_shown_ids")
            preferences.remove("card_stats_last_sync_time")
            preferences.remove("card_deleted_ids")
            preferences.remove("card_show_all_tab")
            preferences.remove("card_accessibility_data")
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag clearData() : " }
        }
    }

    /**
     * Returns the new row id reported by insert, or -1 when an exception is caught.
     */
    override fun insertCard(cardEntity: CardEntity): Long {
        return try {
            storage.getDbAdapter().insert(
                "CARDS",
                mapper.cardToContentValues(cardEntity)
            )
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag insertCard() : " }
            -1L
        }
    }

    override fun setShowAllTab(config: Boolean) {
        storage.getPreferences().putBoolean("card_show_all_tab", config)
    }

    /**
     * Returns card_ids in the same deletion_time window that getCardCountSince deletes, positive
     * and below lastSeenTime, limited to rows not soft-deleted. toSet collapses repeated ids.
     */
    override fun getDeletedCandidates(lastSeenTime: Long): Set<String> {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = arrayOf("card_id"),
                    whereClause = WhereClause(
                        whereClause = "is_deleted = 0  AND deletion_time < ? AND deletion_time > 0",
                        whereArgs = arrayOf(lastSeenTime.toString())
                    )
                )
            )
            return mapper.cardIdsFromCursor(cursor).toSet()
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getCampaignsEligibleForDeletion() : " }
        } finally {
            cursor?.close()
        }
        return emptySet()
    }

    /**
     * Sets only the is_new_card column on rows matching card_id, leaving the pin state alone.
     * Returns the updated count, or -1 on an exception.
     */
    override fun setPinned(cardId: String, isNewCard: Boolean): Int {
        return try {
            val contentValues = ContentValues().apply {
                put("is_new_card", if (isNewCard) 1 else 0)
            }
            storage.getDbAdapter().update(
                "CARDS",
                contentValues,
                WhereClause(
                    whereClause = "card_id = ? ",
                    whereArgs = arrayOf(cardId)
                )
            )
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag updateNewCardState() : " }
            -1
        }
    }

    /**
     * Returns the first row matching card_id. The result is null when no row matches or an
     * exception is caught.
     */
    override fun findCard(cardId: String): CardEntity? {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = CardContract.getCardColumns(),
                    whereClause = WhereClause(
                        whereClause = "card_id = ? ",
                        whereArgs = arrayOf(cardId)
                    )
                )
            )
            // The safe call compared with true covers both a null cursor and an empty result.
            // moveToFirst also places the cursor on the row that cardFromCursor reads.
            if (cursor?.moveToFirst() == true) {
                val card = mapper.cardFromCursor(cursor)
                return card
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getCardById() : " }
        } finally {
            cursor?.close()
        }
        return null
    }

    override fun removeCards(cardIds: Set<String>) {
        // An empty input returns early, so no preferences write takes place.
        if (cardIds.isEmpty()) return
        val deletedIds = getCardIdSet()
        val updatedCardIds = deletedIds.toMutableSet().apply { addAll(cardIds) }
        storage.getPreferences().putStringSet("card_deleted_ids", updatedCardIds)
    }

    /**
     * Falls back to an empty HashSet when the key is missing, and orEmpty turns a null result into
     * an empty set.
     */
    override fun getAllCategoryNames(): Set<String> {
        return storage.getPreferences().getStringSet("card_shown_ids", HashSet()).orEmpty()
    }

    /**
     * Reads the set that removeCards writes, empty when the key is missing.
     */
    override fun getCardIdSet(): Set<String> {
        return storage.getPreferences().getStringSet("card_deleted_ids", emptySet()).orEmpty()
    }

    /**
     * Soft-deletes by setting is_deleted to 1, which hides the row from every query filtering on
     * is_deleted = 0. The row stays until getCardCountSince or clearCache removes it. Returns the
     * updated count, or -1 on an exception.
     */
    override fun getCategoryCount(cardId: String): Int {
        return try {
            val contentValues = ContentValues().apply {
                put("is_deleted", 1)
            }
            storage.getDbAdapter().update(
                "CARDS",
                contentValues,
                WhereClause(
                    whereClause = "card_id = ? ",
                    whereArgs = arrayOf(cardId)
                )
            )
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag deleteCard() : " }
            -1
        }
    }

    /**
     * Parses card_categories into a list in stored order, and the "[]" default yields an empty
     * list. Unlike most methods here it has no try/catch, so a JSONException from malformed stored
     * text reaches the caller.
     */
    override fun getCategoryNames(): List<String> {
        val categories = ArrayList<String>()
        val jsonArray = JSONArray(storage.getPreferences().getString("card_categories", "[]"))
        val length = jsonArray.length()
        for (i in 0 until length) {
            categories.add(jsonArray.getString(i))
        }
        return categories
    }

    /**
     * Pinned, shown, not-deleted cards across all categories, newest update first.
     */
    override fun getUserCards(): List<CardEntity> {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = CardContract.getCardColumns(),
                    whereClause = WhereClause(
                        whereClause = "is_pinned = ?  AND visibility_status = \"SHOW\"  AND is_deleted = 0 ",
                        whereArgs = arrayOf("1")
                    ),
                    orderBy = "last_updated_time DESC"
                )
            )
            return mapper.cardsFromCursor(cursor)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getPinnedCards() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    /**
     * Same filter and order as getActiveCards: shown cards that are not soft-deleted.
     */
    override fun getAllCardsList(): List<CardEntity> {
        var cursor: Cursor? = null
        try {
            cursor = storage.getDbAdapter().query(
                "CARDS",
                QueryParams(
                    columns = CardContract.getCardColumns(),
                    whereClause = WhereClause(
                        whereClause = "visibility_status = \"SHOW\"  AND is_deleted = 0 ",
                        whereArgs = null
                    ),
                    orderBy = "last_updated_time DESC"
                )
            )
            return mapper.cardsFromCursor(cursor)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$logTag getCards() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    override fun getCardStats(): CardsController {
        return NetworkRequestUtils.getQueryParamsMap(context, sdkInstance)
    }

    /**
     * Delegates to MetaDataProvider's SDK-wide switch, separate from the cards setting that
     * isReachable checks.
     */
    override fun isEnabled(): Boolean {
        return MetaDataProvider.isSdkEnabled(context, sdkInstance)
    }
}
