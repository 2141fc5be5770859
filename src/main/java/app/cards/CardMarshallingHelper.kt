/*
 * Converts card rows between SQLite cursors and ContentValues in both directions. The list and map
 * readers walk a cursor from its first row and pass each row to cardFromCursor. That method reads
 * columns by position and returns null for a row it cannot parse, so a bad row is dropped and the
 * scan continues. The writers store booleans as 1 or 0, visibility as the enum name and the
 * payload through encryptIfEnabled, which is the form the reader expects.
 */
package app.cards

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import cards.model.CampaignState
import cards.common.VisibilityStatus
import app.sdk.SdkInstance
import cards.model.CardEntity
import cards2.campaignStateFromJson
import cards2.campaignStateToJson
import org.json.JSONObject
import storage.decryptIfEnabled
import storage.encryptIfEnabled

internal class CardMarshallingHelper(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {
    private val tag = "CardsCore_3.1.3_MarshallingHelper"
    /**
     * Holds only the campaign_state column as JSON text, so it can update that one field of an
     * existing row.
     */
    fun campaignStateToContentValues(campaignState: CampaignState): ContentValues {
        return ContentValues().also {
            it.put("campaign_state", campaignStateToJson(campaignState).toString())
        }
    }

    /**
     * Reads column 0 of every row, so the query must project the card id first; a null or empty
     * cursor gives an empty list.
     */
    fun cardIdsFromCursor(cursor: Cursor?): List<String> {
        val list = mutableListOf<String>()
        if (cursor == null || cursor.moveToFirst().not()) {
            return list
        }

        do {
            list.add(cursor.getString(0))
        } while (cursor.moveToNext())
        return list
    }

    fun cardsFromCursor(cursor: Cursor?): List<CardEntity> {
        val list = mutableListOf<CardEntity>()
        if (cursor == null || cursor.moveToFirst().not()) {
            return list
        }

        do {
            // Rows that fail to parse give null and are skipped, so the list can be shorter than
            // the cursor's row count.
            cardFromCursor(cursor)?.let { list.add(it) }
        } while (cursor.moveToNext())

        return list
    }

    fun cardMapFromCursor(cursor: Cursor?): Map<String, CardEntity> {
        val map = mutableMapOf<String, CardEntity>()
        if (cursor == null || cursor.moveToFirst().not()) {
            return map
        }

        do {
            // Keyed by cardId, so if two rows share a cardId the later row replaces the earlier
            // one.
            cardFromCursor(cursor)?.let { map[it.cardId] = it }
        } while (cursor.moveToNext())

        return map
    }

    /**
     * Reads by index, not by column name, so the cursor must give id, cardId, category, campaign
     * state, visibility, last update, payload, pinned, deletion time, new-card, deleted and
     * priority at indexes 0 to 11. Any exception, such as an unknown name in
     * VisibilityStatus.valueOf or payload text that is not valid JSON after decryptIfEnabled, is
     * logged at level 1 and returns null.
     */
    fun cardFromCursor(cursor: Cursor): CardEntity? {
        return try {
            CardEntity(
                id = cursor.getLong(0),
                cardId = cursor.getString(1),
                visibilityStatus = VisibilityStatus.valueOf(cursor.getString(4)),
                category = cursor.getString(2),
                lastUpdatedTime = cursor.getLong(5),
                campaignPayload = decryptIfEnabled(
                    context,
                    sdkInstance,
                    cursor.getString(6)
                ).let { JSONObject(it) },
                isPinned = cursor.getInt(7) == 1,
                campaignState = campaignStateFromJson(
                    JSONObject(
                        cursor.getString(3)
                    )
                ),
                deletionTime = cursor.getLong(8),
                isNewCard = cursor.getInt(9) == 1,
                isDeleted = cursor.getInt(10) == 1,
                priority = cursor.getInt(11)
            )
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) {
                "$tag cardModelFromCursor() : "
            }
            null
        }
    }

    fun cardToContentValues(cardEntity: CardEntity): ContentValues {
        return ContentValues().let {
            // An id of -1 leaves _id out of the values; any other id, including 0, is written
            // unchanged.
            if (cardEntity.id != -1L) {
                it.put("_id", cardEntity.id)
            }
            it.put("card_id", cardEntity.cardId)
            it.put("category", cardEntity.category)
            it.put(
                "campaign_state",
                campaignStateToJson(campaignState = cardEntity.campaignState).toString()
            )
            it.put("visibility_status", cardEntity.visibilityStatus.name)
            it.put("last_updated_time", cardEntity.lastUpdatedTime)
            it.put(
                "campaign_payload",
                encryptIfEnabled(
                    context,
                    sdkInstance,
                    cardEntity.campaignPayload.toString()
                )
            )
            // Booleans are stored as 1 or 0 to match the == 1 checks in cardFromCursor.
            it.put("is_pinned", if (cardEntity.isPinned) 1 else 0)
            it.put("deletion_time", cardEntity.deletionTime)
            it.put("is_new_card", if (cardEntity.isNewCard) 1 else 0)
            it.put("is_deleted", if (cardEntity.isDeleted) 1 else 0)
            it.put("priority", cardEntity.priority)
            it
        }
    }
}
