package inapp

import android.app.Activity
import android.os.Looper
import app.async.Job
import app.sdk.SdkInstance
import app.trigger.TriggerRegistry
import com.example.sbi_capital_securities.R
import com.moengage.core.MoEngage
import core.device.SdkInstanceRegistry
import moengage.flutter.MoEFlutterInitializer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import region.DataCenter
import standin.sdkserver.SdkServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the server stand-in with campaigns, the SDK as the app does, and a screen in front. */
object InApp {
    val context get() = RuntimeEnvironment.getApplication()

    fun server(campaigns: List<JSONObject>, payloads: List<JSONObject>, config: JSONObject = JSONObject()): SdkServer {
        val inApp = JSONObject().put("campaigns", JSONArray(campaigns))
            .put("payloads", JSONObject().apply { payloads.forEach { put(it.getString("campaign_id"), it) } })
        return SdkServer.start(0, JSONObject().put("inapp", inApp).put("config", config))
            .also { System.setProperty("sdk.server.url", it.url()) }
    }

    /** The screen start() shows: pause().stop() sends the app to the background, restart() brings it back. */
    lateinit var screen: ActivityController<Activity>

    /** The app's default instance started again, now pointed at the server, with a screen shown. */
    fun start(): Pair<SdkInstance, Activity> {
        val appId = context.getString(R.string.moengage_app_id)
        // The instance the Application started finishes first; the trigger evaluator keeps its
        // objects per app id across Applications, so they are made anew for the instance below.
        SdkInstanceRegistry.getDefaultInstance()?.let { await(it) }
        TriggerRegistry.clearCaches()
        MoEFlutterInitializer.initialiseDefaultInstance(context, MoEngage.Builder(context, appId, DataCenter.DATA_CENTER_3))
        val instance = SdkInstanceRegistry.getDefaultInstance()!!
        await(instance)
        screen = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = screen.get()
        await(instance)
        return instance to activity
    }

    fun await(instance: SdkInstance) {
        repeat(3) {
            val latch = CountDownLatch(1)
            instance.taskManager.submit(Job("TEST_WAIT", false) { latch.countDown() })
            assertTrue("SDK jobs did not finish", latch.await(20, TimeUnit.SECONDS))
        }
    }

    fun waitFor(what: String, seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    /** A campaign's meta as the live sync gives it. */
    fun campaign(id: String, priority: Long = 1, trigger: JSONObject? = null, screens: List<String> = emptyList()): JSONObject =
        JSONObject().put("campaign_id", id).put("campaign_name", "n$id").put("status", "ACTIVE")
            .put("template_type", "POP_UP").put("inapp_type", "NATIVE")
            .put("orientations", JSONArray(listOf("portrait", "landscape")))
            .put("expiry_time", "2099-01-01T00:00:00Z").put("updated_time", "2024-01-01T00:00:00Z")
            .put("display", JSONObject().put("rules", JSONObject().put("screen_names", JSONArray(screens))))
            .put("delivery", JSONObject().put("priority", priority)
                .put("fc_meta", JSONObject().put("ignore_global_delay", true).put("count", 0).put("delay", 0)))
            .put("campaign_context", JSONObject().put("cid", "cid_$id"))
            .apply { if (trigger != null) put("trigger", trigger) }

    /** A native pop-up with one button and its actions. */
    fun payload(id: String, vararg actions: JSONObject): JSONObject =
        JSONObject().put("campaign_id", id).put("campaign_name", "n$id").put("template_type", "POP_UP")
            .put("inapp_type", "NATIVE").put("campaign_context", JSONObject().put("cid", "cid_$id"))
            .put("widgets", JSONArray().put(JSONObject().put("type", "button").put("id", 1).put("content", "OK")
                .put("actions", JSONArray(actions.toList()))))

    /** A trigger on [event] whose attributes meet [condition]. */
    fun trigger(event: String, condition: JSONObject? = null): JSONObject =
        JSONObject().put("primary_condition", JSONObject().put("included_filters", JSONObject()
            .put("filter_operator", "and").put("filters", JSONArray().put(JSONObject()
                .put("filter_type", "actions").put("action_name", event).put("executed", true)
                .apply { if (condition != null) put("attributes", condition) }))))

    /** The view of the shown native campaign: its container id is the container's (1) + 20000. */
    fun shownView(activity: Activity): android.view.View? = activity.findViewById(20001)
}
