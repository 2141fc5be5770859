package app.cards.model

import cards.model.CampaignState
import cards.model.CardMeta
import org.json.JSONObject

/** Where a card sync was asked for. */
enum class CardActionSource { INBOX_OPEN, PULL_TO_REFRESH }

/** Whether the user clicked a card. */
class ClickState(private var clicked: Boolean) {
    fun isClicked(): Boolean = clicked
    fun setClicked(value: Boolean) { clicked = value }
}

/** A card's flags as the app shows it. */
class CardState(private var newCard: Boolean, val clicked: ClickState) {
    fun isNew(): Boolean = newCard
    fun setNew(value: Boolean) { newCard = value }
}

/** How long a card lives after it is first seen, in seconds (-1: no limit). */
class CardTiming(val interval: Long)

class CardCampaign(
    val campaignState: CampaignState,
    val payload: JSONObject,
    val updatedTime: Long,
    val timing: CardTiming,
    var deletionTime: Long
)

/** A card for the app: its id, category, the campaign's meta data, its flags and its campaign. */
class Card(
    val id: String,
    val category: String,
    val metaData: Map<String, Any>,
    val meta: CardState,
    val campaign: CardCampaign
) {
    override fun toString(): String = "Card(id='$id', category='$category', payload=${campaign.payload})"

    companion object {
        internal fun fromMeta(meta: CardMeta) = Card(
            meta.cardId, meta.category, meta.metaData,
            CardState(meta.isNewCard, ClickState(meta.campaignState.isClicked)),
            CardCampaign(
                meta.campaignState, meta.campaignPayload, meta.updatedTime,
                CardTiming(meta.campaignPayload.optLong("expire_after_seen", -1L)), meta.deletionTime
            )
        )
    }
}

/** Keys of the card stats a result carries. */
enum class ElementKey { NEW_CARDS, UNCLICKED_CARDS }

/** The cards of one category for an account, with the card stats. */
class RegistrationState(
    val accountMeta: String,
    val cards: List<Card>,
    val stats: Map<ElementKey, cards.model.Accessibility>
)

class NewCardCountResult(val accountMeta: String, val count: Int)

class UnClickedCardCountResult(val accountMeta: String, val count: Int)

/** What the inbox shows: the categories, whether an "all" tab is shown, and the card stats. */
class InboxData(
    val accountMeta: String,
    val categories: List<String>,
    val showAllTab: Boolean,
    val metaData: Map<String, Any>,
    val stats: Map<ElementKey, cards.model.Accessibility>
)
