package cards2

import app.cards.model.Card
import app.log.Logger
import cards.model.CardMeta

/**
 * Orders cards for display: pinned first, then higher priority, then the most recently updated.
 */
internal class CampaignSorter(private val logger: Logger) {

    fun sortCards(cards: List<CardMeta>): List<CardMeta> {
        logger.log { "CardsCore_3.1.3_CampaignSorter sortCards() : ${cards.size} cards" }
        return cards.sortedWith(
            compareByDescending<CardMeta> { it.isPinned }
                .thenByDescending { it.campaignPayload.optInt("priority", 0) }
                .thenByDescending { it.updatedTime }
        )
    }

    /** Sorts the cards and turns each into the app's card. */
    fun sort(cards: List<CardMeta>): List<Card> = sortCards(cards).map { Card.fromMeta(it) }
}
