/*
 * Keeps card campaign state in step with the user's interactions and the card lifecycle. Each
 * entry point fetches the per-instance repository and in-memory card storage from CardRegistry,
 * then updates persisted state, clears caches or fires analytics events. onCardShown is the main
 * path: it bumps the show counts, starts the expiry clock on the first showing, persists the state
 * and records an impression. trackCardDelivered walks the sorted stored cards and reports each new
 * one that passes CardEvaluator. Most methods catch every Throwable and log it at level 1;
 * onCardShown and trackCardImpression do not.
 */
package cards2

import analytics.AnalyticsHelper
import properties.PropertiesBuilder
import android.content.Context
import app.cards.internal.CardEventUtils
import app.cards.internal.CardRegistry
import app.device.TimeUtils
import app.sdk.SdkInstance
import app.cards.model.Card

internal class CardController(val sdkInstance: SdkInstance) {
    private val logTag = "CardsCore_3.1.3_CardsBL"

    /**
     * Persists the card's campaign state, payload and update time under its id; a failure is only
     * logged, and the in-memory card keeps its changes.
     */
    fun updateCardState(context: Context, card: Card) {
        try {
            sdkInstance.logger.log { "$logTag updateCardState() : $card" }

            val repository = CardRegistry.getOrCreateRepository(context, sdkInstance)
            repository.updateCardState(
                card.id,
                card.campaign.campaignState,
                card.campaign.payload,
                card.campaign.updatedTime
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag updateCardState() : " }
        }
    }

    /**
     * Starts the expiry clock in seconds: with firstSeen 1000 and an interval of 3600, the
     * deletion time becomes 4600, which CardEvaluator compares against the current milliseconds
     * divided by 1000. An interval of -1 leaves deletionTime untouched.
     */
    fun initCampaignTiming(card: Card) {
        card.campaign.campaignState.firstSeen = TimeUtils.getCurrentTimeSeconds()

        if (card.campaign.timing.interval != -1L) {
            card.campaign.deletionTime = card.campaign.campaignState.firstSeen + card.campaign.timing.interval
        }
    }

    fun clearData(context: Context) {
        try {
            sdkInstance.logger.log { "$logTag clearData() : " }
            val repository = CardRegistry.getOrCreateRepository(context, sdkInstance)
            repository.clearAll()
            val cardStorage = CardRegistry.getCardStorage(sdkInstance)
            cardStorage.deliveredCards.clear()
            cardStorage.impressedCards.clear()
            cardStorage.shownCards.clear()
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag clearData() : " }
        }
    }

    fun onCardShown(context: Context, card: Card) {
        sdkInstance.logger.log { "$logTag onCardShown() : Card $card" }

        val cardStorage = CardRegistry.getCardStorage(sdkInstance)

        // shownCards acts as a guard: a card already in it is not counted again, so repeated calls
        // for the same id change nothing until clearData or onLogout empties the storage.
        if (cardStorage.shownCards.contains(card.id))
            return

        card.campaign.campaignState.localShowCount += 1
        card.campaign.campaignState.totalShowCount += 1

        // -1 is the unset marker that campaignStateFromJson gives a card with no stored state, so
        // timing is initialised only on the first showing.
        if (card.campaign.campaignState.firstSeen == -1L) {
            initCampaignTiming(card)
        }

        cardStorage.shownCards.add(card.id)
        cardStorage.impressedCards.add(card.id)

        // updateCardState logs and swallows its own failures, so the impression is still tracked
        // even if persisting fails.
        updateCardState(context, card)
        trackCardImpression(context, card)
    }

    fun onLogout(context: Context) {
        try {
            sdkInstance.logger.log { "$logTag onLogout() : " }

            // remove expired cards
            val repository = CardRegistry.getOrCreateRepository(context, sdkInstance)
            // Expired cards are removed and a sync runs before clearAll wipes the repository and
            // the caches are emptied.
            repository.deleteExpiredCards()
            repository.syncCards()
            repository.clearAll()
            // clear any caches
            val cardStorage = CardRegistry.getCardStorage(sdkInstance)
            cardStorage.deliveredCards.clear()
            cardStorage.impressedCards.clear()
            cardStorage.shownCards.clear()
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag onLogout() : " }
        }
    }

    fun syncData(context: Context) {
        try {
            sdkInstance.logger.log { "$logTag syncData() : " }

            // remove expired cards
            val repository = CardRegistry.getOrCreateRepository(context, sdkInstance)
            repository.deleteExpiredCards()
            repository.syncCards()
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag syncData() : " }
        }
    }

    fun trackCardDelivered(context: Context) {
        try {
            sdkInstance.logger.log { "$logTag trackCardDelivered() : " }

            val repository = CardRegistry.getOrCreateRepository(context, sdkInstance)
            val cards = repository.getCards()

            // Cards are visited in CampaignSorter order. Only new cards that pass the show-count,
            // time-slot and expiry checks are reported, and each reported card is marked through
            // markCardDelivered with false. A throw inside the loop stops the remaining cards and
            // is logged below.
            if (cards.isNotEmpty()) {
                val sortedCards = CampaignSorter(sdkInstance.logger).sortCards(cards)
                val evaluator = CardEvaluator(sdkInstance.logger)
                val currentTimeInMs = TimeUtils.getCurrentTimeMillis()

                for (card in sortedCards) {
                    if (card.isNewCard && evaluator.canShowCard(card, currentTimeInMs)) {
                        val properties = PropertiesBuilder()
                        CardEventUtils.addDeliveredProperties(card.metaData, card.category, properties)
                        properties.build()

                        AnalyticsHelper.trackEventForApp(
                            context,
                            "MOE_CARD_DELIVERED",
                            properties,
                            sdkInstance.instanceMeta.instanceId
                        )

                        repository.markCardDelivered(card.cardId, false)
                    }
                }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag trackCardDelivered() : " }
        }
    }

    fun trackCardImpression(context: Context, card: Card) {
        val properties = PropertiesBuilder()
        CardEventUtils.addImpressionProperties(card, properties)
        properties.build()
        AnalyticsHelper.trackEventForApp(
            context,
            "MOE_CARD_IMPRESSION",
            properties,
            sdkInstance.instanceMeta.instanceId
        )
    }
}
