/*
 * Drives the cards module against a local SdkServer serving a fixed cards payload. CardHelper
 * opens the inbox and lists, counts, clicks, shows, dismisses and deletes cards. Tracked events
 * are read back from the DATAPOINTS table. Field order matters: the server starts and its URL goes
 * into a system property before restart builds sdkInstance. The second test is a chain in which
 * each step changes what the next listing returns.
 */
package push

import android.content.Context
import app.cards.internal.CardHelper
import app.cards.internal.CardRegistry
import app.cards.model.InboxData
import app.sdk.SdkInstance
import app.sync2.DataSyncManager
import app.sync2.TriggerPoint
import com.example.sbi_capital_securities.ChartApplication
import core.device.AnalyticsController
import core.device.RegistrationCalls
import core.device.SdkInstanceRegistry
import database.QueryParams
import analytics.AnalyticsHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.sdkserver.SdkServer
import java.text.SimpleDateFormat
import java.util.Date

/** Cards synced from the server are listed by category when their show rules allow; their events reach the SDK's database. */
@RunWith(RobolectricTestRunner::class)
class CardsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun hhmm(offsetMinutes: Int) = SimpleDateFormat("HH:mm").format(Date(System.currentTimeMillis() + offsetMinutes * 60_000L))

    /**
     * Port 0 lets the server pick a free port. c2 allows one show and expires 3600 after it is
     * first seen. c4's slot starts an hour ahead, so it is outside it for the whole test.
     */
    private val server = SdkServer.start(0, JSONObject("""{"cards": {"card_categories": ["offers", "news"], "show_all_tab": true,
        "cards": [{"card_id": "c1", "category": "offers", "last_updated_time": 2, "meta_data": {"cid": "k1"}},
                  {"card_id": "c2", "category": "offers", "last_updated_time": 1, "is_pinned": true, "display_controls": {"max_times_to_show": 1},
                   "expire_after_seen": 3600},
                  {"card_id": "c3", "category": "news", "last_updated_time": 3},
                  {"card_id": "c4", "category": "news", "last_updated_time": 4,
                   "display_controls": {"show_time": {"start_time": "${hhmm(60)}", "end_time": "${hhmm(120)}"}}}]}}"""))
        .also { System.setProperty("sdk.server.url", it.url()) }

    private val helper = CardHelper()

    /**
     * Declared after server and helper so that restart runs only once the server URL property has
     * been set.
     */
    private val sdkInstance: SdkInstance = restart()

    /** The app's start again, now pointed at the server; the cards module keeps its objects per app id across Applications. */
    private fun restart(): SdkInstance {
        // The current default instance is awaited before onCreate runs again. The instance
        // returned is whichever one the registry holds afterwards.
        awaitStart(SdkInstanceRegistry.getDefaultInstance()!!)
        (context as ChartApplication).onCreate()
        // Clearing the handlers and, by reflection, the private repositories map drops the objects
        // kept per app id from the earlier start. Without this, later calls would keep using those
        // old objects.
        CardRegistry.getHandlers().clear()
        (CardRegistry::class.java.getDeclaredField("repositories").apply { isAccessible = true }.get(CardRegistry) as MutableMap<*, *>).clear()
        return SdkInstanceRegistry.getDefaultInstance()!!.also { awaitStart(it) }
    }

    @After
    fun stop() = server.stop()

    /**
     * Reads the details column of every DATAPOINTS row and keeps rows whose EVENT_ACTION equals
     * name. It returns each kept row's EVENT_ATTRS parsed as JSON, in cursor order.
     */
    private fun events(name: String): List<JSONObject> {
        val found = mutableListOf<JSONObject>()
        AnalyticsController.getStorageController(context, sdkInstance).dataAccessor.dbAdapter
            .query("DATAPOINTS", QueryParams(arrayOf("details"), null, null, -1))!!.use {
                while (it.moveToNext()) JSONObject(it.getString(0)).takeIf { e -> e.getString("EVENT_ACTION") == name }
                    ?.let { e -> found.add(JSONObject(e.getString("EVENT_ATTRS"))) }
            }
        return found
    }

    /**
     * onInboxOpen2 reports through a callback, so the result is captured in data and awaited
     * before it is returned non-null.
     */
    private fun openInbox(): InboxData {
        var data: InboxData? = null
        helper.onInboxOpen2(context, sdkInstance) { data = it }
        eventually(true) { data != null }
        return data!!
    }

    @Test
    fun syncedCardsAreListedByCategory() {
        val inbox = openInbox()
        assertEquals(listOf("offers", "news"), inbox.categories)
        assertTrue(inbox.showAllTab)
        assertEquals(listOf("offers", "news"), helper.getCardCategories2(context, sdkInstance))
        // c2 lists before c1 even though its last_updated_time is lower; c2 is the pinned card.
        assertEquals(listOf("c2", "c1"), helper.getCardForCategory2(context, sdkInstance, "offers").cards.map { it.id })
        assertEquals("c4 is out of its time slot", listOf("c3"), helper.getCardForCategory2(context, sdkInstance, "news").cards.map { it.id })
        assertEquals(1, eventually(1) { events("MOE_CARD_INBOX_CLICKED").size })
        // Three cards are delivered, c1, c2 and c3; c4 is held back by its slot.
        assertEquals(3, eventually(3) { events("MOE_CARD_DELIVERED").size })
        assertEquals(setOf("offers", "news"), events("MOE_CARD_DELIVERED").map { it.getString("card_category") }.toSet())
        assertEquals("delivered cards are no longer new (c4 is not delivered)", 1, helper.getNewCardCount2(context, sdkInstance).count)
        assertEquals(4, helper.getUnClickedCardCount2(context, sdkInstance).count)
    }

    @Test
    fun cardEventsDeletionLogoutAndDataDeletion() {
        openInbox()
        // The offers list is c2 then c1, so index 1 is c1 and index 0 is c2.
        val (c1, c2) = helper.getCardForCategory2(context, sdkInstance, "offers").cards.let { it[1] to it[0] }

        // The 4 passed here must come back as moe_widget_id in the click event, alongside c1's
        // meta_data cid "k1".
        helper.onCardClicked(context, sdkInstance, c1, 4)
        assertEquals(3, eventually(3) { helper.getUnClickedCardCount2(context, sdkInstance).count })
        val clicked = eventually(1) { events("MOE_CARD_CLICKED").size }.let { events("MOE_CARD_CLICKED").single() }
        assertEquals("k1", clicked.getString("cid"))
        assertEquals(4, clicked.getInt("moe_widget_id"))

        // Called twice so the test can show that a second show in one session records no second
        // impression.
        helper.onCardShown(context, sdkInstance, c2)
        helper.onCardShown(context, sdkInstance, c2)
        assertEquals("shown once per session", listOf("c2"), eventually(listOf("c2")) { events("MOE_CARD_IMPRESSION").map { it.getString("card_id") } })
        val shown = CardRegistry.getOrCreateRepository(context, sdkInstance).getCards().single { it.cardId == "c2" }
        assertTrue("the show is counted", shown.campaignState.totalShowCount == 1L && shown.campaignState.firstSeen != -1L)
        // deletionTime is firstSeen plus expire_after_seen; for example, firstSeen 1000 gives
        // 4600.
        assertEquals("expire-after-seen starts", shown.campaignState.firstSeen + 3600, shown.deletionTime)
        assertEquals("c2 has had its one show", listOf("c1"), helper.getCardForCategory2(context, sdkInstance, "offers").cards.map { it.id })
        // The sync must report success, and the server must have received a report call whose
        // viewsInfo includes the impression.
        assertTrue(DataSyncManager.syncData(context, sdkInstance, TriggerPoint.APP_BACKGROUND, false))
        assertTrue(server.calls("/v2/sdk/report/").any { it.body.getJSONArray("viewsInfo").toString().contains("MOE_CARD_IMPRESSION") })

        // Passing c2 to syncCards takes it off the offers list and records a dismissal for it.
        helper.syncCards(context, sdkInstance, listOf(c2))
        assertEquals(listOf("c1"), eventually(listOf("c1")) { helper.getCardForCategory2(context, sdkInstance, "offers").cards.map { it.id } })
        assertEquals(listOf("c2"), eventually(listOf("c2")) { events("MOE_CARD_DISMISSED").map { it.getString("card_id") } })

        helper.deleteCard2(context, sdkInstance, c1)
        assertEquals(0, eventually(0) { helper.getCardForCategory2(context, sdkInstance, "offers").cards.size })

        // Resetting the default instance empties the categories. Opening the inbox again restores
        // them before the user-deletion step.
        AnalyticsHelper.resetDefaultInstance(context)
        assertEquals(0, eventually(0) { helper.getCardCategories2(context, sdkInstance).size })

        assertEquals(listOf("offers", "news"), openInbox().categories)
        AnalyticsHelper.setUniqueId(context, "user-7")
        assertTrue(RegistrationCalls.deleteUser(context, sdkInstance))
        assertEquals(0, helper.getCardCategories2(context, sdkInstance).size)
    }
}
