/*
 * Runs one push round trip against a local web server. The activity first initialises push and
 * registers. A data message to the messaging service must then raise a notification, record it in
 * the secure push log, hand its tap to Dart as a warm launch, upload logs marking it clicked, and
 * re-register on a new token. The steps build on each other in order: the user stored at
 * registration is reused by the token refresh, and the click is what the uploaded log reports.
 */
package apparea

import android.app.NotificationManager
import com.brivibex.push.utils.SecurePref
import com.brivibex.push.utils.ShieldPush
import com.example.sbi_capital_securities.MainActivity
import com.example.sbi_capital_securities.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.webserver.WebServer

/** A data message: notification, push log, tap into Dart, log upload and token refresh. */
@RunWith(RobolectricTestRunner::class)
class PushJobTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server on a free port,
     * closed in stop().
     */
    private val server = WebServer(0, JsonParser.parseString("{}").asJsonObject, "APP1", "S", "")

    @After
    fun stop() = server.close()

    @Test
    fun showsTheNotificationLogsItAndHandsTheTapToDart() {
        AppHarness.listen()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        AppHarness.call(activity, "shieldInit", mapOf("secretKey" to "k", "isCrypto" to false))
        AppHarness.call(activity, "shieldRegistration", mapOf("appID" to "APP1", "username" to "9876500000", "userType" to "retail",
            "regUrl" to "http://127.0.0.1:${server.port}/push/register", "appversion" to "2.1"))
        // Registration is asynchronous, so the test waits for the server to record it and for
        // SecurePref to hold the user, which the token refresh at the end relies on.
        AppHarness.waitFor("registered") { server.registrations.size == 1 && SecurePref.getInstance(activity).getStringValue("SHIELD_PUSH_USER").isNotEmpty() }

        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Only a data payload is set; the title, body, action buttons and symbol JSON all come
        // from these keys.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(
            "push_from" to "MSIL_PUBLISHER", "title" to "Results day", "body" to "ACME is up 5%", "message_id" to "m1",
            "click_action" to "portfolio", "actions" to """[{"action":"open","title":"Open","target":"quote"}]""",
            "sym" to """{"dispSym":"ACME","id":"2885"}""")).build())

        // Exactly one notification must exist, on the MSFPush channel.
        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("MSFPush", notification.channelId)
        assertEquals("Results day", notification.extras.getString("android.title"))
        assertEquals("ACME is up 5%", notification.extras.getString("android.text"))
        assertEquals("Open", notification.actions.single().title)
        assertTrue(SecurePref.getInstance(activity).getStringValue("PUSH_LOG").contains("\"notificationID\":\"m1\""))

        // The notification's content intent goes to the already running activity, so Dart is told
        // the launch is not fresh.
        controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
        val click = AppHarness.dartCalls("handleNotificationClick").single().arguments as Map<*, *>
        assertEquals("portfolio", click["PUSH_CLICK_ACTION"])
        assertEquals(false, click["IS_FRESH_LAUNCH"])

        ShieldPush(activity, "APP1").sendAllPushInfo(1, "http://127.0.0.1:${server.port}/push/logs")
        // The upload is polled until a log entry flagged as clicked arrives, which shows the tap
        // above was recorded before sending.
        AppHarness.waitFor("logs uploaded") { server.pushLogs.any { it.get("isClicked")?.asBoolean == true } }
        assertEquals("m1", server.pushLogs.first { it.has("isClicked") }.get("notificationID").asString)

        // A new token triggers a second registration that reuses the stored user.
        service.onNewToken("refreshed")
        AppHarness.waitFor("registered again") { server.registrations.size == 2 }
        assertEquals("9876500000", server.registrations[1].get("user").asString)
    }
}
