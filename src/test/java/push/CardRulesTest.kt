/*
 * Checks CardEvaluator's show rules on CardMeta values built in memory. canShowCard takes a card
 * and the current time in milliseconds. filterShowableCards keeps, in input order, the cards it
 * allows. Every case is measured against the one captured now, so slot and expiry results do not
 * drift between assertions.
 */
package push

import app.log.Logger
import cards.common.DisplayControl
import cards.model.CampaignState
import cards.model.CardMeta
import cards.model.ShowTimeRange
import cards2.CardEvaluator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

/** When a card may be shown: its show count, its daily slot and its expiry. */
@RunWith(RobolectricTestRunner::class)
class CardRulesTest {

    private val evaluator = CardEvaluator(Logger.forTagSubTagAdapters("Test", "cards", emptySet()))

    private val now = System.currentTimeMillis()

    /**
     * shown is handed to CampaignState as the show count. maxShows -1 and deletion -1 are the
     * defaults for a card with no limit and no expiry, and the slot defaults to two empty strings.
     */
    private fun card(id: String, shown: Long = 0, maxShows: Long = -1, slot: ShowTimeRange = ShowTimeRange("", ""), deletion: Long = -1) =
        CardMeta(1, id, "offers", false, CampaignState(shown, false, -1, -1, shown), deletion, DisplayControl(maxShows, slot),
            emptyMap(), true, now, JSONObject())

    /**
     * Formats local clock time offsetMinutes away from now as HH:mm; for example, now 10:15 with
     * -30 gives "09:45".
     */
    private fun hhmm(offsetMinutes: Int) = SimpleDateFormat("HH:mm").format(Date(now + offsetMinutes * 60_000L))

    @Test
    fun showRules() {
        assertTrue(evaluator.canShowCard(card("a", shown = 10), now))
        assertTrue(evaluator.canShowCard(card("b", shown = 2, maxShows = 3), now))
        assertFalse("shown its maximum", evaluator.canShowCard(card("c", shown = 3, maxShows = 3), now))
        // Deletion time is given in seconds, so now / 1000 - 60 lies one minute in the past.
        assertFalse("expired", evaluator.canShowCard(card("d", deletion = now / 1000 - 60), now))
        assertTrue(evaluator.canShowCard(card("e", deletion = now / 1000 + 60), now))
        assertTrue(evaluator.canShowCard(card("f", slot = ShowTimeRange(hhmm(-30), hhmm(30))), now))
        assertFalse("outside its slot", evaluator.canShowCard(card("g", slot = ShowTimeRange(hhmm(60), hhmm(120))), now))

        // y has had its single allowed show and is dropped, leaving x and z in their input order.
        val showable = evaluator.filterShowableCards(listOf(card("x"), card("y", shown = 1, maxShows = 1), card("z")), now)
        assertEquals(listOf("x", "z"), showable.map { it.cardId })
    }
}
