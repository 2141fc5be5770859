/*
 * Runs in-app actions against a real activity and a small view tree, then checks their effects:
 * intents started, clipboard contents, text set on a widget, and actions passed to the app's
 * payload handler. Each run parses a one-button native payload that holds the actions. It gives
 * each action to an InAppActionHandler together with the view and the payload. It then drains the
 * main looper so that posted work has finished before the asserts.
 */
package inapp

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import app.config.DatabaseManager
import app.config.RemoteConfig
import app.inapp2.HapticConfig
import app.inapp4.InAppActionHandler
import app.inapp4.InAppSdkRegistry
import app.sdk.InstanceConfig
import app.sdk.SdkInstance
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What each in-app action does, run the way a widget's click runs it. */
@RunWith(RobolectricTestRunner::class)
class ActionRulesTest {

    private val sdkInstance = SdkInstance(InstanceConfig("ACTIONS01", true, true), DatabaseManager("ACTIONS01"), RemoteConfig())
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The rating bar's 4 stars out of 5 is the value the condition test compares against, and the
     * text view is where set_text writes.
     */
    private val view = FrameLayout(activity).apply {
        addView(RatingBar(activity).apply { id = 30002; numStars = 5; rating = 4f })
        addView(TextView(activity).apply { id = 30003 })
    }

    private fun run(vararg actions: JSONObject) {
        val payload = HapticConfig().parseNativePayload(InApp.payload("a1", *actions))
        val handler = InAppActionHandler(activity, sdkInstance)
        (payload as app.model.NativeCampaignPayload).widgets.single().actions.forEach { handler.handleAction(view, it, payload) }
        // Idling the main looper runs work the handler posted, so its effects are visible when run
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun action(type: String) = JSONObject().put("action_type", type)

    /**
     * Robolectric removes and returns the next started intent, or null when nothing was started,
     * so each check uses up its own intent.
     */
    private fun nextIntent(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun actionsThatHandOverToOtherApps() {
        run(action("sms").put("value", "12345").put("message", "hi"))
        nextIntent()!!.let {
            assertEquals("smsto:12345", it.data.toString())
            assertEquals("hi", it.getStringExtra("sms_body"))
        }
        run(action("call").put("value", "12ab"))
        // A value containing letters starts no intent, while digits with a plus sign, a space and
        // a hyphen open the dialer.
        assertNull(nextIntent())
        run(action("call").put("value", "+91 22-1234"))
        assertEquals(Intent.ACTION_DIAL, nextIntent()!!.action)
        run(action("navigate").put("navigation_type", "deep_linking").put("value", "app://offer"))
        nextIntent()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("app", it.data!!.scheme) }
        run(action("copy_text").put("value", "CODE10"))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("CODE10", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aConditionRunsTheBranchTheRatingMeetsAndCustomActionsGoToTheAppsHandler() {
        fun branch(operator: String, value: Int, text: String) = JSONObject()
            .put("filters", JSONObject().put("name", "rating").put("data_type", "double").put("operator", operator)
                .put("value", value).put("negate", false))
            .put("actions", JSONArray().put(action("set_text").put("widget_id", 3).put("value", text)))
        run(action("condition_action").put("widget_id", 2).put("conditions", JSONArray().put(branch("lessThan", 3, "sorry"))
            .put(branch("greaterThan", 3, "thanks"))))
        assertEquals("thanks", view.findViewById<TextView>(30003).text.toString())

        val received = mutableListOf<Any>()
        // The handler records each action it receives and returns true.
        InAppSdkRegistry.getModule(activity, sdkInstance).payloadHandler = listeners.PayloadHandler { received.add(it.action); true }
        run(action("custom_action").put("kv", JSONObject().put("screen", "offers")))
        // The kv object reaches the handler as a CustomAction whose keyValuePairs equals the
        // JSON's single entry.
        assertEquals(listOf(mapOf("screen" to "offers")), received.map { (it as model.CustomAction).keyValuePairs })
    }
}
