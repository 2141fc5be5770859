package push

import analytics.AnalyticsHelper
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import com.example.sbi_capital_securities.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import core.device.SdkInstanceRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The timer templates' alarms update and end their notification; logout clears the template notifications. */
@RunWith(RobolectricTestRunner::class)
class RichPushTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    init {
        awaitStart(SdkInstanceRegistry.getDefaultInstance()!!)
    }

    private fun deliver(campaignId: String, type: String?) {
        val end = System.currentTimeMillis() + 60_000
        val data = mutableMapOf("push_from" to "moengage", "gcm_campaign_id" to campaignId, "gcm_title" to "Offer", "gcm_alert" to "ends soon")
        if (type != null) data["moeFeatures"] = "{\"richPush\":{\"collapsed\":{\"type\":\"$type\"},\"expanded\":{\"type\":\"$type\"}," +
            "\"timer\":{\"endTime\":$end,\"duration\":120000}}}"
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(data).build())
    }

    private fun fire(action: String) {
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == action }
        context.sendBroadcast(shadowOf(alarm.operation).savedIntent)
    }

    @Test
    fun timerAlarmsUpdateThenDismissTheNotification() {
        deliver("t1", "timerWithProgressbar")
        val first = notifications.allNotifications.single()
        assertEquals(2, alarms.scheduledAlarms.size)

        fire("action_progress_update")
        assertTrue("progress re-posts the notification", eventually(true) { notifications.getNotification("t1", 17987).let { it != null && it !== first } })

        fire("action_timer_on_expiry")
        assertTrue(eventually(true) { notifications.allNotifications.isEmpty() && alarms.scheduledAlarms.isEmpty() })
    }

    @Test
    fun logoutCancelsTemplateNotificationsAndAlarms() {
        deliver("t2", "timer")
        deliver("p1", null)
        assertEquals(2, notifications.allNotifications.size)
        assertEquals("a timer without progress bar has only its expiry", 1, alarms.scheduledAlarms.size)

        AnalyticsHelper.resetDefaultInstance(context)
        assertTrue(eventually(true) { notifications.allNotifications.size == 1 && alarms.scheduledAlarms.isEmpty() })
        assertTrue("the plain push stays", notifications.getNotification("p1", 17987) != null)
    }
}
