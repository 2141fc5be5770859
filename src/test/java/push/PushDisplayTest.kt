/*
 * Sends push payloads through the app's messaging service and checks what the SDK does with each
 * one. It checks which payloads are posted to the shadow NotificationManager and which events
 * reach DATAPOINTS. It also replays a click through the PushTracker activity and checks which rich
 * template pairs TemplateEvaluator accepts. Each delivery builds a fresh service through
 * Robolectric's service controller, so state can carry over only through the SDK.
 */
package push

import android.app.NotificationManager
import android.content.Context
import app.sdk.SdkInstance
import com.example.sbi_capital_securities.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.moengage.pushbase.activities.PushTracker
import core.device.AnalyticsController
import core.device.SdkInstanceRegistry
import database.QueryParams
import org.json.JSONObject
import app.richpush.handler.TemplateEvaluator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** SDK pushes handed on by the app's messaging service: shown, kept for the inbox, their clicks tracked. */
@RunWith(RobolectricTestRunner::class)
class PushDisplayTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private val sdkInstance: SdkInstance = SdkInstanceRegistry.getDefaultInstance()!!

    /**
     * Robolectric's shadow keeps every posted notification, so tests can count and inspect them
     * after delivery.
     */
    private val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    init {
        awaitStart(sdkInstance)
    }

    private fun deliver(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(mapOf(*data)).build())
    }

    /**
     * Checks whether any stored event is named name; the value goes through eventually, so the
     * caller asserts it is true.
     */
    private fun tracked(name: String) = eventually(true) { events().any { it.getString("EVENT_ACTION") == name } }

    /**
     * Reads the details JSON of every DATAPOINTS row, in cursor order.
     */
    private fun events(): List<JSONObject> {
        val rows = mutableListOf<JSONObject>()
        AnalyticsController.getStorageController(context, sdkInstance).dataAccessor.dbAdapter
            .query("DATAPOINTS", QueryParams(arrayOf("details"), null, null, -1))!!.use {
                while (it.moveToNext()) rows.add(JSONObject(it.getString(0)))
            }
        return rows
    }

    @Test
    fun sdkPushIsShownAndItsClickTracked() {
        // moe_cid_attr carries JSON whose keys are expected to appear as attributes of the click
        // event.
        deliver("push_from" to "moengage", "gcm_campaign_id" to "c1", "gcm_title" to "Market open",
            "gcm_alert" to "Nifty up 1%", "moe_cid_attr" to "{\"segment\":\"equity\"}")

        val shown = notifications.allNotifications.single()
        assertEquals("Market open", shown.extras.getString("android.title"))
        assertTrue(tracked("NOTIFICATION_RECEIVED_MOE"))

        // The content intent's saved intent is replayed by creating PushTracker with it, which is
        // the same route a tap takes.
        val clickIntent = shadowOf(shown.contentIntent).savedIntent
        Robolectric.buildActivity(PushTracker::class.java, clickIntent).create()
        assertTrue(tracked("NOTIFICATION_CLICKED_MOE"))
        val click = events().single { it.getString("EVENT_ACTION") == "NOTIFICATION_CLICKED_MOE" }
        val attributes = JSONObject(click.getString("EVENT_ATTRS"))
        assertEquals("c1", attributes.getString("gcm_campaign_id"))
        assertEquals("equity", attributes.getString("segment"))
    }

    @Test
    fun otherAndInvalidPayloadsAreNotShown() {
        // None of these four is posted: one has no push_from, one has no campaign id, one has no
        // title or alert, and one is a silent notification type.
        deliver("gcm_campaign_id" to "c2", "gcm_title" to "Not from the SDK", "gcm_alert" to "x")
        deliver("push_from" to "moengage", "gcm_title" to "No campaign id", "gcm_alert" to "x")
        deliver("push_from" to "moengage", "gcm_campaign_id" to "c3")
        deliver("push_from" to "moengage", "gcm_campaign_id" to "c4", "gcm_notificationType" to "gcm_silentNotification", "gcm_alert" to "x")
        assertTrue(notifications.allNotifications.isEmpty())

        // Delivering the same campaign id twice must leave one notification.
        deliver("push_from" to "moengage", "gcm_campaign_id" to "c5", "gcm_alert" to "once")
        deliver("push_from" to "moengage", "gcm_campaign_id" to "c5", "gcm_alert" to "once")
        assertEquals("a campaign is shown once", 1, notifications.allNotifications.size)
    }

    @Test
    fun richPushIsShownWithItsTemplate() {
        // moeFeatures carries a richPush template with stylizedBasic collapsed and expanded
        // layouts plus default text.
        val template = "{\"richPush\":{\"collapsed\":{\"type\":\"stylizedBasic\"},\"expanded\":{\"type\":\"stylizedBasic\"}," +
            "\"defaultText\":{\"title\":\"Your SIP\",\"body\":\"is due\"}}}"
        deliver("push_from" to "moengage", "gcm_campaign_id" to "r1", "gcm_title" to "SIP", "gcm_alert" to "due", "moeFeatures" to template)
        val shown = notifications.allNotifications.single()
        // A template push must set both the collapsed and the expanded custom views.
        assertTrue(shown.contentView != null && shown.bigContentView != null)
        assertTrue(tracked("MOE_TEMPLATE_IMPRESSION"))
    }

    @Test
    fun templateChoice() {
        val evaluator = TemplateEvaluator(sdkInstance.logger)
        // The arguments are collapsed type, expanded type and API level. A null collapsed type
        // with a supported expanded one passes. Carousel as collapsed with a null expanded type
        // fails, as do both null. Timer types fail at API 23 and pass at 24.
        assertTrue(evaluator.isSupportedTemplateType("stylizedBasic", "imageCarousel", 30))
        assertTrue(evaluator.isSupportedTemplateType(null, "imageBannerText", 30))
        assertFalse("carousel has no collapsed form", evaluator.isSupportedTemplateType("imageCarousel", null, 30))
        assertFalse("timers need API 24", evaluator.isSupportedTemplateType("timer", "timer", 23))
        assertTrue(evaluator.isSupportedTemplateType("timerWithProgressbar", "timerWithProgressbar", 24))
        assertFalse(evaluator.isSupportedTemplateType(null, null, 30))
    }
}
