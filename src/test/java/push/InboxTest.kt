/*
 * Sends push data through the app's messaging service, built with Robolectric. It checks that
 * messages flagged pushToInbox are stored and read back through InboxHelper: all messages, by tag,
 * unclicked counts, clicks and deletion. Tracked events are read from the DATAPOINTS table of the
 * default instance's storage. awaitStart runs in init, so it completes before any test method
 * starts.
 */
package push

import analytics.AnalyticsHelper
import android.app.NotificationManager
import android.content.Context
import app.sdk.SdkInstance
import com.example.sbi_capital_securities.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import core.device.AnalyticsController
import core.device.SdkInstanceRegistry
import database.QueryParams
import inbox.InboxHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push marked for the inbox is kept there; clicks, counts, tags and deletion go through InboxHelper. */
@RunWith(RobolectricTestRunner::class)
class InboxTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private val sdkInstance: SdkInstance = SdkInstanceRegistry.getDefaultInstance()!!

    /**
     * obtainInstance is called once per test instance; every InboxHelper call then takes the
     * context explicitly.
     */
    private val inbox = InboxHelper.obtainInstance()

    init {
        awaitStart(sdkInstance)
    }

    /**
     * Holds the base payload shared by all tests. The extra pairs are spread last, so a key given
     * in more replaces the base value of the same key.
     */
    private fun deliver(campaignId: String, tag: String, vararg more: Pair<String, String>) {
        val data = mapOf(
            "push_from" to "moengage", "gcm_campaign_id" to campaignId, "gcm_title" to "IPO opens",
            "gcm_alert" to "Bids from 10:00", "gcm_notificationType" to "normal notification",
            "gcm_activityName" to "com.example.sbi_capital_securities.MainActivity", "pushToInbox" to "true",
            "msgTag" to tag, "gcm_coupon_code" to "IPO10", *more
        )
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(data).build())
    }

    /**
     * Returns the attributes of the first stored event named name, in cursor order, or null if
     * there is none. Returning from inside use still closes the cursor.
     */
    private fun eventAttributes(name: String): JSONObject? {
        AnalyticsController.getStorageController(context, sdkInstance).dataAccessor.dbAdapter
            .query("DATAPOINTS", QueryParams(arrayOf("details"), null, null, -1))!!.use {
                while (it.moveToNext()) {
                    val event = JSONObject(it.getString(0))
                    if (event.getString("EVENT_ACTION") == name) return JSONObject(event.getString("EVENT_ATTRS"))
                }
            }
        return null
    }

    @Test
    fun inboxPushIsFetchedAndItsClickTracked() {
        deliver("ipo1", "offers")
        deliver("ipo2", "general")

        // Both pushes are delivered before this check, so the set must hold both campaign ids.
        assertEquals(setOf("ipo1", "ipo2"), eventually(setOf("ipo1", "ipo2")) { inbox.fetchAllMessages(context)!!.campaigns.map { it.campaignId }.toSet() })
        val offer = inbox.fetchMessagesByTag(context, "offers")!!.campaigns.single()
        assertEquals("IPO opens", offer.content.title)
        // getCouponCode must return the gcm_coupon_code value sent by deliver.
        assertEquals("IPO10", inbox.getCouponCode(offer))
        // Neither message has been clicked yet, so the count is 2.
        assertEquals(2L, inbox.getUnClickedMessagesCount(context)!!.count)

        inbox.trackMessageClicked(context, offer)
        assertEquals(1L, eventually(1L) { inbox.getUnClickedMessagesCount(context)!!.count })
        // A click made from the inbox must be tracked with source "inbox".
        assertEquals("inbox", eventually("inbox") { eventAttributes("NOTIFICATION_CLICKED_MOE")?.getString("source") })

        inbox.deleteMessage(context, offer)
        // Deleting one message leaves only the other; deleteAllMessages then leaves none.
        assertEquals(listOf("ipo2"), eventually(listOf("ipo2")) { inbox.fetchAllMessages(context)!!.campaigns.map { it.campaignId } })
        inbox.deleteAllMessages(context)
        assertEquals(0, eventually(0) { inbox.fetchAllMessages(context)!!.campaigns.size })
    }

    @Test
    fun anUpdatePushIsKeptInTheInboxButNotShown() {
        // With moe_n_update set, the push must still be stored in the inbox while no notification
        // is posted.
        deliver("ipo4", "general", "moe_n_update" to "true")
        assertEquals(listOf("ipo4"), eventually(listOf("ipo4")) { inbox.fetchAllMessages(context)!!.campaigns.map { it.campaignId } })
        assertTrue(shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
    }

    @Test
    fun logoutClearsTheInbox() {
        deliver("ipo3", "general")
        assertEquals(1, eventually(1) { inbox.fetchAllMessages(context)!!.campaigns.size })
        AnalyticsHelper.resetDefaultInstance(context)
        assertEquals(0, eventually(0) { inbox.fetchAllMessages(context)!!.campaigns.size })
    }
}
