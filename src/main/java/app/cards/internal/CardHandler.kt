/*
 * Runs one SDK instance's card work. Syncing, showing, logout and data clearing go to a
 * CardController, while click and delete state goes to the repository and storage from
 * CardRegistry. Most work is queued on the instance's taskManager instead of running in the
 * caller. handleCardAction chains a sync, delivered tracking and the inbox data fetch, then hands
 * the result to the listener on the main thread.
 */
package app.cards.internal

import android.content.Context
import app.cards.listeners.InboxCallback
import app.cards.model.Card
import app.cards.model.CardActionSource
import app.sdk.SdkInstance
import cards.model.CampaignState
import cards2.CardController
import executor.MainThreadDispatcher

/**
 * One instance's card work: syncs for the inbox and the app's lifecycle, shows, clicks and deletes.
 */
internal class CardHandler(private val sdkInstance: SdkInstance) {

    private val tag = "CardsCore_3.1.3_CardHandler"
    /**
     * One controller per handler, built from the same instance.
     */
    private val controller = CardController(sdkInstance)

    fun onAppBackground(context: Context) {
        sdkInstance.taskManager.execute { controller.syncData(context) }
    }

    /**
     * Unlike most other calls here, this one and clearData run directly on the caller's thread.
     */
    fun onLogout(context: Context) = controller.onLogout(context)

    fun clearData(context: Context) = controller.clearData(context)

    /**
     * Built only from the instance id; the context is not read.
     */
    fun getMetaData(context: Context): Map<String, Any> = mapOf("app_id" to sdkInstance.instanceMeta.instanceId)

    fun onInboxOpen(context: Context) {
        sdkInstance.logger.log { "$tag onInboxOpen() : " }
    }

    fun onInboxClosed(context: Context) {
        // Empties this instance's inbox session cache each time the inbox closes.
        CardRegistry.getCardStorage(sdkInstance).inboxSessionCache.clear()
    }

    /** Syncs the cards, tracks the newly delivered ones and hands the inbox data to the listener. */
    fun handleCardAction(context: Context, source: CardActionSource, listener: InboxCallback) {
        sdkInstance.taskManager.execute {
            sdkInstance.logger.log { "$tag handleCardAction() : $source" }
            // Syncing first lets delivered tracking and the inbox data see the freshly synced
            // cards.
            controller.syncData(context)
            controller.trackCardDelivered(context)
            // A failure while building the inbox data is logged and turned into null, so the
            // listener is still called exactly once.
            val data = try {
                CardHelper().getInboxData(context, sdkInstance)
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag handleCardAction() : " }
                null
            }
            // Posted to the main thread handler so the listener can touch UI even though the work
            // ran on the task manager.
            MainThreadDispatcher.handler.post { listener.onSyncComplete(data) }
        }
    }

    fun onCardShown(context: Context, card: Card) = sdkInstance.taskManager.execute { controller.onCardShown(context, card) }

    fun onCardClicked(context: Context, card: Card) {
        sdkInstance.taskManager.execute {
            val state = card.campaign.campaignState
            CardRegistry.getOrCreateRepository(context, sdkInstance).run {
                // A new CampaignState copies the counts and first-received and first-seen times,
                // with the clicked flag forced to true. It is stored with the card's payload and
                // updated time.
                updateCardState(card.id, CampaignState(state.localShowCount, true, state.firstReceived, state.firstSeen,
                    state.totalShowCount), card.campaign.payload, card.campaign.updatedTime)
                markCardDelivered(card.id, false)
            }
        }
    }

    fun deleteCard(context: Context, card: Card) {
        sdkInstance.taskManager.execute {
            CardRegistry.getOrCreateRepository(context, sdkInstance).getCategoryCount(card.id)
            // The id is recorded in the instance's deletedIds set after the repository call.
            CardRegistry.getCardStorage(sdkInstance).deletedIds.add(card.id)
        }
    }
}
