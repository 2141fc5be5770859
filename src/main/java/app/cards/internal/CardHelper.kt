/*
 * Bridges callers to the per-instance card repository, handler and cache that it looks up from
 * CardRegistry. It covers reads such as categories, cards per category, inbox data and card
 * counts, and user events such as inbox open, click, dismiss and shown. The synchronous getters
 * catch failures and return a result that carries the device id with empty or zero data. Each
 * Async variant runs the matching getter on sdkInstance.taskManager and posts the result to the
 * main thread through MainThreadDispatcher.handler. Event methods track analytics through
 * AnalyticsHelper under the instance id and then hand off to the instance's CardHandler.
 */
package app.cards.internal

import android.content.Context
import analytics.AnalyticsHelper
import app.cards.listeners.ElementSelector
import app.cards.listeners.InboxCallback
import app.cards.listeners.NewCardCountCallback
import app.cards.listeners.UnClickedCardCountCallback
import app.cards.model.Card
import app.cards.model.CardActionSource
import app.cards.model.ElementKey
import app.cards.model.InboxData
import app.cards.model.NewCardCountResult
import app.cards.model.RegistrationState
import app.cards.model.UnClickedCardCountResult
import cards.model.Accessibility
import app.device.DeviceUtils
import app.sdk.SdkInstance
import executor.MainThreadDispatcher
import cards2.CampaignSorter
import properties.PropertiesBuilder
import org.json.JSONException

internal class CardHelper {

    private val tag = "CardsCore_3.1.3_CardHelperInternal"

    /**
     * Deletes the given cards from the local store, remembers their ids as deleted
     * and tracks a dismiss event for each of them.
     */
    fun syncCards(context: Context, sdkInstance: SdkInstance, cards: List<Card>) {
        // The outer catch only covers failures while submitting the task; the loop runs later on
        // sdkInstance.taskManager, so this method returns before any card is processed.
        try {
            sdkInstance.taskManager.execute {
                try {
                    // The try wraps the whole loop, so an exception on one card skips every card
                    // after it, while cards already handled keep their deletedIds entry and
                    // dismiss event.
                    for (card in cards) {
                        CardRegistry.getOrCreateRepository(context, sdkInstance).getCategoryCount(card.id)
                        // Ids go into this instance's shared CardCache, the same object
                        // getCardStorage returns to every other caller with the same instance id.
                        CardRegistry.getCardStorage(sdkInstance).deletedIds.add(card.id)
                        // onCardDismissed has no catch of its own, so a tracking failure lands in
                        // the catch below and ends the loop.
                        onCardDismissed(context, sdkInstance, card)
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e) { "$tag deleteCard() : " }
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag deleteCard() : " }
        }
    }

    /**
     * Get All categories
     *
     * @return List of String categories
     */
    fun getCardCategories2(context: Context, sdkInstance: SdkInstance): List<String> =
        try {
            // Failures while building or reading the repository give an empty list instead of
            // propagating.
            val repository = CardRegistry.getOrCreateRepository(context, sdkInstance)
            repository.getCategories()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag getCardCategories() : " }
            emptyList()
        }

    /**
     * Returns all cards which belong to given categories along with stats
     *
     * @param context
     * @param category As given while creating cards
     * @return cards of the category along with stats
     */
    fun getCardForCategory2(
        context: Context, sdkInstance: SdkInstance, category: String
    ): RegistrationState
    {
        // This runs outside the try, so a failure while building the repository reaches the caller
        // instead of the fallback below.
        val repository = CardRegistry.getOrCreateRepository(context, sdkInstance)
        // Starts empty so the catch branch has stats to return: if getCardStats throws, the
        // fallback carries an empty map, and if a later step throws, it keeps the stats already
        // read.
        var stats = mapOf<ElementKey, Accessibility>()
        return try {
            stats = repository.getCardStats()
            // A blank category such as "  " still returns the device id and stats, but with no
            // cards and without asking the repository for cards.
            if (category.isBlank()) return RegistrationState(
                DeviceUtils.getDeviceId(sdkInstance),
                emptyList(),
                stats
            )
            val cards = repository.getCardsByCategory(category)
            // The returned list is in the order CampaignSorter produces, not the order the
            // repository gave.
            val campaigns = CampaignSorter(sdkInstance.logger).sort(cards)
            RegistrationState(DeviceUtils.getDeviceId(sdkInstance), campaigns, stats)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag getCardForCategory() : " }
            RegistrationState(DeviceUtils.getDeviceId(sdkInstance), emptyList(), stats)
        }
    }

    /**
     * Returns all cards which belong to given categories along with stats
     *
     * @param context
     * @param category As given while creating cards
     * @param listener
     */
    fun getCardForCategoryAsync2(
        context: Context, sdkInstance: SdkInstance, category: String, listener: ElementSelector
    ) {
        try {
            // A blank category returns at once without scheduling work, so the listener is never
            // called in that case.
            if (category.isBlank()) return
            sdkInstance.taskManager.execute {
                try {
                    // The repository lookup in getCardForCategory2 sits outside its own try, so a
                    // failure there lands in this catch and the listener is not called.
                    val result = getCardForCategory2(context, sdkInstance, category)
                    // The listener runs on the main thread, after the background lookup has
                    // finished.
                    MainThreadDispatcher.handler.post { listener.onSelected(result) }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e) { "$tag getCardForCategoryAsync() : " }
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag getCardForCategoryAsync() : " }
        }
    }

    /**
     * There is no catch here: JSONException and any other failure from the repository, the handler
     * metadata or the device id reach the caller, and the annotation declares the checked
     * exception to Java callers.
     */
    @Throws(JSONException::class)
    fun getInboxData(context: Context, sdkInstance: SdkInstance) =
        with(CardRegistry.getOrCreateRepository(context, sdkInstance)) {
            // Inside with, getCategories, isSyncEnabled and getCardStats all run on the same
            // cached repository for this instance.
            InboxData(
                DeviceUtils.getDeviceId(sdkInstance),
                this.getCategories(),
                this.isSyncEnabled(),
                CardRegistry.getCardHandler(sdkInstance).getMetaData(context),
                getCardStats()
            )
        }

    /**
     * Returns count of new cards.
     *
     * @param context
     * @return NewCardCountResult
     */
    fun getNewCardCount2(context: Context, sdkInstance: SdkInstance): NewCardCountResult =
        try {
            // On any failure the count falls back to 0, so callers cannot tell an error apart from
            // having no new cards.
            NewCardCountResult(
                DeviceUtils.getDeviceId(sdkInstance),
                CardRegistry.getOrCreateRepository(context, sdkInstance).getNewCardCount()
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag getNewCardCount() : " }
            NewCardCountResult(DeviceUtils.getDeviceId(sdkInstance), 0)
        }

    /**
     * Get count of new cards.
     *
     * @param context
     * @param listener
     */
    fun getNewCardCountAsync2(context: Context, sdkInstance: SdkInstance, listener: NewCardCountCallback) {
        try {
            sdkInstance.logger.log { "$tag getNewCardCountAsync() : Will get new card and provide callback" }
            // The count is read off the main thread and the result, including a fallback of 0, is
            // posted to the listener; unlike the category variant, there is no early return.
            sdkInstance.taskManager.execute {
                try {
                    val result = getNewCardCount2(context, sdkInstance)
                    MainThreadDispatcher.handler.post { listener.onResult(result) }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e) { "$tag getNewCardCountAsync() : " }
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag getNewCardCountAsync() : " }
        }
    }

    /**
     * Returns count of un-clicked cards.
     *
     * @param context
     * @return UnClickedCardCountResult
     */
    fun getUnClickedCardCount2(context: Context, sdkInstance: SdkInstance): UnClickedCardCountResult =
        try {
            // As in getNewCardCount2, a failure gives a count of 0 rather than an exception.
            UnClickedCardCountResult(
                DeviceUtils.getDeviceId(sdkInstance),
                CardRegistry.getOrCreateRepository(context, sdkInstance).getUnClickedCount()
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag getUnClickedCardCount() : " }
            UnClickedCardCountResult(DeviceUtils.getDeviceId(sdkInstance), 0)
        }

    /**
     * Get count of un-clicked cards.
     *
     * @param context
     * @param listener
     */
    fun getUnClickedCardCountAsync2(
        context: Context, sdkInstance: SdkInstance, listener: UnClickedCardCountCallback
    ) {
        try {
            sdkInstance.logger.log {
                "$tag getUnClickedCardCountAsync() : Will get un-clicked card count and provide callback."
            }
            // The listener gets a result even when counting failed, since getUnClickedCardCount2
            // maps failures to 0; it is skipped only when something outside that fallback throws.
            sdkInstance.taskManager.execute {
                try {
                    val result = getUnClickedCardCount2(context, sdkInstance)
                    MainThreadDispatcher.handler.post { listener.onResult(result) }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e) { "$tag getUnClickedCardCountAsync() : " }
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag getUnClickedCardCountAsync() : " }
        }
    }

    /**
     * To be triggered when inbox screen opens
     *
     * @param context
     * @param listener
     */
    fun onInboxOpen2(context: Context, sdkInstance: SdkInstance, listener: InboxCallback) {
        // There is no try, so a failure in tracking or in the handler reaches the caller; the
        // steps run in this order: track MOE_CARD_INBOX_CLICKED, tell the handler the inbox
        // opened, then run the card action for INBOX_OPEN with the listener.
        sdkInstance.logger.log { "$tag onInboxOpen() : " }
        AnalyticsHelper.trackEventForApp(context, "MOE_CARD_INBOX_CLICKED", PropertiesBuilder(), sdkInstance.instanceMeta.instanceId)
        CardRegistry.getCardHandler(sdkInstance).onInboxOpen(context)
        CardRegistry.getCardHandler(sdkInstance).handleCardAction(context, CardActionSource.INBOX_OPEN, listener)
    }

    /**
     * Clears the inbox session cache when the inbox goes to background.
     */
    fun onInboxGoingToBackground2(sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log { "$tag onInboxGoingToBackground() : " }
            // Only this instance's inbox session cache is cleared; deletedIds and the rest of the
            // CardCache stay.
            CardRegistry.getCardStorage(sdkInstance).inboxSessionCache.clear()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag onInboxGoingToBackground() : " }
        }
    }

    /**
     * To be triggered on pull-to-refresh action on inbox screen
     *
     * @param context
     * @param listener
     */
    fun onPullToRefresh(context: Context, sdkInstance: SdkInstance, listener: InboxCallback) {
        // Takes the same handleCardAction path as onInboxOpen2, but with PULL_TO_REFRESH as the
        // source and without tracking an inbox event.
        CardRegistry.getCardHandler(sdkInstance).handleCardAction(
            context, CardActionSource.PULL_TO_REFRESH, listener
        )
    }

    /**
     * Tracks and sends click event for the card.
     *
     * @param context
     * @param card
     * @param widgetId -1 when the click did not come from a widget
     */
    fun onCardClicked(context: Context, sdkInstance: SdkInstance, card: Card, widgetId: Int) {
        try {
            // Card properties are added first, then moe_widget_id only for a real widget id; with
            // widgetId -1 the attribute is left out entirely.
            val properties = PropertiesBuilder().also {
                addCardProperties(card, it)
                if (widgetId != -1) it.addAttribute(
                    "moe_widget_id", widgetId
                )
            }
            AnalyticsHelper.trackEventForApp(context, "MOE_CARD_CLICKED", properties, sdkInstance.instanceMeta.instanceId)
            // The passed card is marked clicked and no longer new before the handler gets it, so
            // the handler sees the updated state.
            card.meta.clicked.setClicked(true)
            card.meta.setNew(false)
            CardRegistry.getCardHandler(sdkInstance).onCardClicked(context, card)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag trackCardClicked() : " }
        }
    }

    /**
     * There is no try here, so failures reach the caller; syncCards catches them around its loop.
     */
    fun onCardDismissed(context: Context, sdkInstance: SdkInstance, card: Card) {
        val properties = PropertiesBuilder()
        addCardProperties(card, properties)
        AnalyticsHelper.trackEventForApp(context, "MOE_CARD_DISMISSED", properties, sdkInstance.instanceMeta.instanceId)
    }

    /** The card was shown: counted and its impression tracked once a session. */
    fun onCardShown(context: Context, sdkInstance: SdkInstance, card: Card) =
        CardRegistry.getCardHandler(sdkInstance).onCardShown(context, card)

    fun onInboxClosed(context: Context, sdkInstance: SdkInstance) {
        CardRegistry.getCardHandler(sdkInstance).onInboxClosed(context)
    }

    /**
     * The deletion is left entirely to the instance's CardHandler, and this method tracks nothing
     * itself.
     */
    fun deleteCard2(context: Context, sdkInstance: SdkInstance, card: Card) {
        CardRegistry.getCardHandler(sdkInstance).deleteCard(context, card)
    }
}
