/*
 * Drives rich push templates end to end under Robolectric. Each test builds a push payload, hands
 * it to the app's messaging service, then reads the shadow notification and alarm managers to see
 * what was posted and scheduled. Timer alarms are fired by re-broadcasting the intent saved in a
 * scheduled alarm's pending intent. Because the SDK handles these on its own threads, results are
 * polled with eventually. The constructor waits for the SDK's start jobs so that a test's first
 * push is not handled before them. Analytics and inbox rows are read back from the default
 * instance's storage.
 */
package push

import analytics.AnalyticsHelper
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.example.sbi_capital_securities.R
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
import java.io.File

/**
 * The timer templates' alarms update (silently, counted once) and end their notification, and a swipe cancels them;
 * a carousel has a slide per card; logout clears the template notifications.
 */
@RunWith(RobolectricTestRunner::class)
class RichPushTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Shadow of the notification manager, so tests can list posted notifications and look them up
     * by tag and id.
     */
    private val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Shadow of the alarm manager; scheduledAlarms holds each pending alarm together with its
     * operation pending intent.
     */
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private val sdkInstance = SdkInstanceRegistry.getDefaultInstance()!!

    private val inbox = InboxHelper.obtainInstance()

    init {
        awaitStart(sdkInstance)
    }

    /**
     * Counts the stored data points whose EVENT_ACTION equals name by parsing each row's details
     * column as JSON. generateSequence stops at the first null, which a false moveToNext produces,
     * and use closes the cursor afterwards.
     */
    private fun events(name: String) = AnalyticsController.getStorageController(context, sdkInstance).dataAccessor.dbAdapter
        .query("DATAPOINTS", QueryParams(arrayOf("details"), null, null, -1))!!.use {
            generateSequence { if (it.moveToNext()) JSONObject(it.getString(0)) else null }.count { e -> e.getString("EVENT_ACTION") == name }
        }

    /**
     * Posts one push for campaignId to a freshly created messaging service. A non-null type builds
     * a timer template that uses that type for both the collapsed and expanded views. A non-null
     * richPush replaces moeFeatures with its own JSON, so passing both keeps only richPush. With
     * neither, the push is a plain notification.
     */
    private fun deliver(campaignId: String, type: String?, richPush: String? = null) {
        // Timer end one minute after now, in epoch milliseconds; the payload also gives a duration
        // of two minutes.
        val end = System.currentTimeMillis() + 60_000
        val data = mutableMapOf("push_from" to "moengage", "gcm_campaign_id" to campaignId, "gcm_title" to "Offer", "gcm_alert" to "ends soon",
            "pushToInbox" to "true", "gcm_notificationType" to "normal notification", "gcm_activityName" to "com.example.sbi_capital_securities.MainActivity")
        if (type != null) data["moeFeatures"] = "{\"richPush\":{\"collapsed\":{\"type\":\"$type\"},\"expanded\":{\"type\":\"$type\"}," +
            "\"timer\":{\"endTime\":$end,\"duration\":120000}}}"
        if (richPush != null) data["moeFeatures"] = "{\"richPush\":$richPush}"
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(data).build())
    }

    private fun fire(action: String) {
        // single fails the test unless exactly one scheduled alarm carries this action.
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == action }
        // Broadcasts the alarm's saved intent as the alarm would when it goes off, without
        // advancing any clock.
        context.sendBroadcast(shadowOf(alarm.operation).savedIntent)
    }

    @Test
    fun timerAlarmsUpdateThenDismissTheNotification() {
        deliver("t1", "timerWithProgressbar")
        val first = notifications.allNotifications.single()
        // A timer with a progress bar schedules two alarms, a progress update and an expiry, each
        // fired below by its action.
        assertEquals(2, alarms.scheduledAlarms.size)

        fire("action_progress_update")
        // A re-post is detected by object identity: the shadow returns a different Notification
        // object for tag t1 and id 17987.
        assertTrue("progress re-posts the notification", eventually(true) { notifications.getNotification("t1", 17987).let { it != null && it !== first } })
        val second = notifications.getNotification("t1", 17987)
        assertEquals("a tick shows the first post's time", first.`when`, second.`when`)
        fire("action_progress_update")
        assertTrue(eventually(true) { notifications.getNotification("t1", 17987) !== second })
        // Lets queued SDK jobs finish so the inbox and data point rows reflect both ticks before
        // they are counted.
        awaitStart(sdkInstance)
        assertEquals("ticks add no inbox row", 1, inbox.fetchAllMessages(context)!!.campaigns.count { it.campaignId == "t1" })
        // After two ticks, the received and impression events are still stored once each.
        assertEquals(listOf(1, 1), listOf("NOTIFICATION_RECEIVED_MOE", "MOE_TEMPLATE_IMPRESSION").map { events(it) })
        assertTrue("a tick alerts no more", notifications.getNotification("t1", 17987).flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)

        fire("action_timer_on_expiry")
        // Expiry must remove the notification and every remaining alarm.
        assertTrue(eventually(true) { notifications.allNotifications.isEmpty() && alarms.scheduledAlarms.isEmpty() })
    }

    @Test
    fun swipingATimerAwayCancelsItsAlarms() {
        deliver("t3", "timerWithProgressbar")
        // Sends the notification's delete intent, as swiping it away would.
        context.sendBroadcast(shadowOf(notifications.allNotifications.single().deleteIntent).savedIntent)
        assertTrue(eventually(true) { alarms.scheduledAlarms.isEmpty() })
    }

    @Test
    fun carouselHasASlidePerCard() {
        // Builds one card JSON with a single image widget whose content is a file URI to a
        // drawable in the source tree, resolved against the working directory.
        val card = { image: String -> "{\"widgets\":[{\"type\":0,\"name\":\"image\",\"content\":\"${File("src/main/res/drawable/$image").toURI()}\"}]}" }
        deliver("k1", null, "{\"collapsed\":{\"type\":\"stylizedBasic\"},\"expanded\":{\"type\":\"imageCarousel\"},\"cards\":[${card("app_ic_back.png")},${card("app_ic_refresh.png")}]}")
        // Inflates the expanded RemoteViews into a throwaway FrameLayout parent so that the
        // carousel container can be found by id.
        val expanded = notifications.allNotifications.single().bigContentView.apply(context, FrameLayout(context))
        assertEquals(2, expanded.findViewById<ViewGroup>(R.id.moe_carousel).childCount)
    }

    @Test
    fun logoutCancelsTemplateNotificationsAndAlarms() {
        // A timer template and a plain push are posted side by side, so the reset below can be
        // seen to remove only one of them.
        deliver("t2", "timer")
        deliver("p1", null)
        assertEquals(2, notifications.allNotifications.size)
        assertEquals("a timer without progress bar has only its expiry", 1, alarms.scheduledAlarms.size)

        // Resetting the default instance is expected to clear the template's notification and its
        // alarm but leave the plain push.
        AnalyticsHelper.resetDefaultInstance(context)
        assertTrue(eventually(true) { notifications.allNotifications.size == 1 && alarms.scheduledAlarms.isEmpty() })
        assertTrue("the plain push stays", notifications.getNotification("p1", 17987) != null)
    }
}
