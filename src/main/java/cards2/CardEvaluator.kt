/*
 * Decides whether a card may be shown now by checking, in order, its show-count limit, its daily
 * time slot and its deletion time. It returns false at the first failed check, after logging the
 * card id at level 3. filterShowableCards applies the same test to a list and keeps the input
 * order.
 */
package cards2

import app.log.Logger
import cards.model.CardMeta
import cards.model.ShowTimeRange
import core.device.TimeSlotChecker
import java.util.Calendar

internal class CardEvaluator(val logger: Logger) {
    private val logTag = "CardsCore_3.1.3_Evaluator"

    fun canShowCard(card: CardMeta, currentTimeInMs: Long): Boolean {
        // maxShowCount -1 means no limit; otherwise a card with a maximum of 3 passes at
        // totalShowCount 2 but not at 3.
        val canShow = when {
            // unlimited count
            card.displayControl.maxShowCount == -1L -> true
            // max show count not reached
            card.campaignState.totalShowCount < card.displayControl.maxShowCount -> true
            else -> {
                logger.log(3) { "$logTag canShowCard() : Cannot show card, already shown max times. Card-id: " + card.cardId }
                false
            }
        }
        if (!canShow) return false

        if (!isWithinShowtime(card.displayControl.showTime)) {
            logger.log(3) { "$logTag canShowCard() : Cannot show card, not in the time slot. Card-id: " + card.cardId }
            return false
        }

        // deletionTime is in seconds and -1 means no expiry, so the millisecond clock is divided
        // by 1000 before comparing.
        if (card.deletionTime != -1L && card.deletionTime < currentTimeInMs / 1000) {
            logger.log(3) { "$logTag canShowCard() : Card has expired. Card-id: " + card.cardId }
            return false
        }

        return true
    }

    fun isWithinShowtime(showTime: ShowTimeRange): Boolean {

        if (showTime.startTime.isEmpty() || showTime.endTime.isEmpty()) {
            return true
        }
        // Times are "HH:MM" strings packed as HH*100+MM, so "09:30" becomes 930, and the end value
        // is passed before the start. An empty start or end means no slot limit, and a value
        // without a colon throws IndexOutOfBoundsException after the split.
        var endTime = showTime.endTime.split(":")
        val endTimeLong = endTime[0].toInt() * 100 + endTime[1].toInt()
        var startTime = showTime.startTime.split(":")
        val startTimeLong = startTime[0].toInt() * 100 + startTime[1].toInt()
        val currentTime = Calendar.getInstance()
        return TimeSlotChecker().isWithinSlot(
            endTimeLong,
            startTimeLong,
            currentTime.get(Calendar.HOUR_OF_DAY),
            currentTime.get(Calendar.MINUTE))
    }

    fun filterShowableCards(cardList: List<CardMeta>, currentTimeInMs: Long): List<CardMeta> {
        val filteredCardList = mutableListOf<CardMeta>()
        for (card in cardList) {
            if(canShowCard(card, currentTimeInMs))
            {
                filteredCardList.add(card)
            }
        }
        return filteredCardList
    }

    /**
     * True whenever sync is not card based; otherwise true only when strictly more than
     * syncInterval has passed. For example, a last sync at 1000 with interval 500 is not elapsed
     * at 1500 but is at 1501.
     */
    protected fun isIntervalElapsed(isCardBasedSync: Boolean, syncInterval: Long, lastSyncTimeMillis: Long, currentTimeInMs: Long): Boolean {
        val isTimeElapsed = lastSyncTimeMillis + syncInterval < currentTimeInMs
        return !isCardBasedSync || isTimeElapsed
    }

    protected fun hasElapsed(intervalTime: Long, timeToCheckFrom: Long, currentTimeMillis: Long): Boolean {
        return timeToCheckFrom + intervalTime < currentTimeMillis
    }
}
