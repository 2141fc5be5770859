/*
 * Runs in-app flows end to end. Each test starts a local SdkServer with campaign metadata and
 * payloads, and InApp.start restarts the SDK's default instance against it. The test then drives
 * events, user changes, the app lifecycle or display calls, and checks what is shown, what the
 * server received and what is stored. InApp.await drains the instance's task queue and
 * InApp.waitFor polls while idling the main looper, so asserts run after background work. The
 * server is kept in a field so the After method can stop it however the test ended.
 */
package inapp

import analytics.AnalyticsHelper
import android.os.Bundle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.inapp3.InAppManager
import app.inapp4.InAppDisplayManager
import app.inapp4.InAppSdkRegistry
import app.sync.EvaluationTriggerPoint
import app.trigger.AlteDor2
import campaign.PersonalizeHelper
import campaigndata.SelfHandledData
import core.device.AnalyticsController
import core.device.RegistrationCalls
import database.QueryParams
import nudge.InAppPosition
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import properties.PropertiesBuilder
import standin.sdkserver.SdkServer
import storage.getPlainDatabaseName

/** The in-app jobs from the app's start, with campaigns the server stand-in gives. */
@RunWith(RobolectricTestRunner::class)
class InAppJobsTest {

    /**
     * Nullable so that a test failing before it starts a server leaves nothing for stop to do.
     */
    private var server: SdkServer? = null

    @After
    fun stop() {
        // Stopping frees the server before the next test starts another and repoints
        // sdk.server.url.
        server?.stop()
    }

    @Test
    fun aTrackedEventShowsTheTriggerCampaignItMatches() {
        val bigOrder = JSONObject().put("name", "amount").put("data_type", "double").put("operator", "greaterThan")
            .put("value", 100).put("negate", false)
        server = InApp.server(
            listOf(InApp.campaign("big_order", trigger = InApp.trigger("Bought", bigOrder))),
            listOf(InApp.payload("big_order"))
        )
        val (instance, activity) = InApp.start()
        // Starting the SDK makes exactly one meta sync.
        assertEquals(1, server!!.calls("/v3/campaigns/inapp/live").size)

        // amount 50 fails the greaterThan 100 filter, and Viewed is not the trigger's event, so
        // neither call may show the campaign.
        AnalyticsHelper.trackEvent(InApp.context, "Bought", PropertiesBuilder().addAttribute("amount", 50))
        AnalyticsHelper.trackEvent(InApp.context, "Viewed", PropertiesBuilder().addAttribute("amount", 500))
        // Draining, pausing half a second and draining again lets work queued during the first
        // round also run before the test asserts that nothing happened.
        InApp.await(instance)
        Thread.sleep(500)
        InApp.await(instance)
        assertNull(InApp.shownView(activity))
        // No payload request for big_order shows the campaign was never picked, not just hidden.
        assertTrue(server!!.calls("/v3/campaigns/inapp/live/big_order").isEmpty())

        AnalyticsHelper.trackEvent(InApp.context, "Bought", PropertiesBuilder().addAttribute("amount", 500))
        InApp.waitFor("the trigger campaign") { InApp.shownView(activity) != null }
        // The payload request carries the name of the event that triggered it.
        assertTrue(server!!.calls("/v3/campaigns/inapp/live/big_order").single().body.toString().contains("Bought"))
    }

    @Test
    fun aNewUniqueIdSyncsTheCampaignsForThatUserAtOnce() {
        server = InApp.server(emptyList(), emptyList())
        val (instance, _) = InApp.start()
        AnalyticsHelper.setUniqueId(InApp.context, "user-7")
        // Setting a unique id starts a meta sync for that user without waiting for a foreground.
        InApp.waitFor("the meta sync for the new user") {
            server!!.calls("/v3/campaigns/inapp/live").any { it.body.toString().contains("user-7") }
        }
        InApp.await(instance)
        val ids = server!!.calls("/v3/campaigns/inapp/live").single { it.body.toString().contains("user-7") }.body.getJSONObject("user_identifiers")
        // The new id is sent both as uid and inside identities.
        assertEquals(listOf("user-7", "user-7"), listOf(ids.getString("uid"), ids.getJSONObject("identities").getString("uid")))
    }

    @Test
    fun aCampaignWaitingForAnEventThatDoesNotHappenShowsAtTheScheduledCheck() {
        // The secondary condition requires that Paid does not happen within the one-second wait
        // after Cart.
        val notPaid = JSONObject().put("included_filters", JSONObject().put("filter_operator", "and")
            .put("filters", JSONArray().put(JSONObject().put("action_name", "Paid").put("executed", false))))
        val trigger = InApp.trigger("Cart").put("secondary_condition", notPaid)
            .put("trigger_wait_time", JSONObject().put("wait_period", 1).put("unit", "seconds"))
        server = InApp.server(listOf(InApp.campaign("cart_left", trigger = trigger)), listOf(InApp.payload("cart_left")))
        val (instance, activity) = InApp.start()
        AnalyticsHelper.trackEvent(InApp.context, "Cart", PropertiesBuilder())
        InApp.waitFor("the scheduled check") {
            // The wait is scheduled as unique WorkManager work named after the campaign id.
            // ENQUEUED means the check is still pending and the campaign is not shown yet.
            WorkManager.getInstance(InApp.context).getWorkInfosForUniqueWork("cart_left").get().singleOrNull()?.state == WorkInfo.State.ENQUEUED
        }
        assertNull(InApp.shownView(activity))

        // What the scheduled worker runs once the wait is over.
        AlteDor2.evaluateCampaign(InApp.context, instance, "cart_left", "IN_APP", EvaluationTriggerPoint.SCHEDULED_JOB)
        InApp.waitFor("the campaign after the wait") { InApp.shownView(activity) != null }
    }

    @Test
    fun aGeneralInAppShowsOnItsScreenAndItsButtonRunsItsActions() {
        val track = JSONObject().put("action_type", "track_data").put("track_type", "event").put("name", "Offer Clicked")
        val dismiss = JSONObject().put("action_type", "dismiss")
        server = InApp.server(
            listOf(
                InApp.campaign("elsewhere", priority = 9, screens = listOf("some.OtherActivity")),
                InApp.campaign("here", priority = 1, screens = listOf("android.app.Activity"))
            ),
            listOf(InApp.payload("elsewhere"), InApp.payload("here", track, dismiss))
        )
        val (instance, activity) = InApp.start()

        // showGeneralInApp is submitted to the instance's task manager rather than called on the
        // test thread.
        instance.taskManager.submit(app.async.Job("SHOW", false) { InAppDisplayManager(InApp.context, instance).showGeneralInApp() })
        InApp.waitFor("the general in-app") { InApp.shownView(activity) != null }
        // Only the eligible campaign's payload is fetched; the higher-priority campaign is dropped
        // before any request.
        assertEquals(listOf("/v3/campaigns/inapp/live/here"), server!!.calls("/v3/campaigns/inapp/live/").map { it.path })

        // Clicking the button runs its actions in order: track_data stores an Offer Clicked event,
        // then dismiss removes the view.
        InApp.shownView(activity)!!.findViewById<android.view.View>(30001).performClick()
        InApp.waitFor("the dismissal") { InApp.shownView(activity) == null }
        InApp.await(instance)
        // The tracked event is read back from the stored datapoints.
        assertNotNull(datapoints(instance).firstOrNull { it.contains("Offer Clicked") })
    }

    @Test
    fun aDelayedSelfHandledInAppGoesToTheListenerAndANudgeShowsAtItsPosition() {
        val selfHandled = InApp.campaign("sh").put("template_type", "SELF_HANDLED")
            .apply { getJSONObject("display").put("delay", 1) }
        val nudge = InApp.campaign("nudge").put("template_type", "NON_INTRUSIVE").put("position", "bottom")
        server = InApp.server(listOf(selfHandled, nudge), listOf(
            InApp.payload("sh").put("template_type", "SELF_HANDLED").put("payload", "{\"offer\":1}"),
            InApp.payload("nudge").put("template_type", "NON_INTRUSIVE").put("position", "bottom")
        ))
        val (instance, activity) = InApp.start()
        val received = mutableListOf<SelfHandledData?>()
        val display = InAppDisplayManager(InApp.context, instance)
        instance.taskManager.submit(app.async.Job("SHOW", false) {
            display.getSelfHandledInApp { received.add(it) }
            display.showNudgeInApp(InAppPosition.BOTTOM)
        })
        InApp.waitFor("the nudge") { InApp.shownView(activity) != null }
        // The nudge is already on screen while the self-handled callback has not been called, so
        // the delay is in effect.
        assertTrue(received.isEmpty())
        InApp.waitFor("the delayed self-handled in-app") { received.isNotEmpty() }
        // The callback receives the payload string unchanged as the campaign state's content.
        assertEquals("{\"offer\":1}", received.single()!!.campaignState.content)
    }

    @Test
    fun aNewSessionShowsTheSessionCampaign() {
        // An empty session_condition is enough: starting the SDK with a screen shown makes the
        // campaign appear with no further call.
        val sessionTrigger = JSONObject().put("session_condition", JSONObject())
        server = InApp.server(listOf(InApp.campaign("welcome", trigger = sessionTrigger)), listOf(InApp.payload("welcome")))
        val (_, activity) = InApp.start()
        InApp.waitFor("the session campaign") { InApp.shownView(activity) != null }
    }

    @Test
    fun aTestInAppFromAPushShowsAndItsEventsAndTheStatsAreUploadedWhenTheAppGoesToTheBackground() {
        server = InApp.server(emptyList(), listOf(InApp.payload("test_1")))
        val (instance, activity) = InApp.start()
        val testMeta = JSONObject().put("campaignId", "test_1").put("moe_cid_attr", JSONObject()).put("test_inapp_version", "2")
        // The push carries the test campaign's meta as a JSON string under moe_test_inapp.
        InAppManager.handlePushPayload(InApp.context, Bundle().apply { putString("moe_test_inapp", testMeta.toString()) }, instance)
        InApp.waitFor("the test in-app") { InApp.shownView(activity) != null }
        // The test payload is fetched once, from the test endpoint.
        assertEquals(1, server!!.calls("/v3/campaigns/inapp/test/test_1").size)

        // Pausing and stopping the only activity sends the app to the background, which starts the
        // uploads checked below.
        InApp.screen.pause().stop()
        InApp.await(instance)
        val events = server!!.calls("/v3/campaigns/inapp/test/events").single().body.toString()
        assertTrue(events, events.contains("TEST_INAPP_SHOWN"))
        // A stats upload containing an impression is also sent under the live campaign path.
        assertTrue(server!!.calls("/v3/campaigns/inapp/live/").any { it.path.endsWith("stats") && it.body.toString().contains("IMPRESSION") })
    }

    @Test
    fun logoutAndDataDeleteForgetTheUsersCampaignsAndTheNextSyncAtForegroundIsForTheNewState() {
        server = InApp.server(listOf(InApp.campaign("old")), listOf(InApp.payload("old")))
        val (instance, _) = InApp.start()
        // These lambdas read storage and the server's calls again on each use.
        val stored = { InAppSdkRegistry.getMetaStorage(InApp.context, instance).getAllCampaigns().map { it.campaignId } }
        val syncs = { server!!.calls("/v3/campaigns/inapp/live") }
        AnalyticsHelper.setUniqueId(InApp.context, "user-7")
        InApp.waitFor("the meta sync for user-7") { syncs().any { it.body.toString().contains("user-7") } }
        InApp.await(instance)
        assertEquals(listOf("old"), stored())

        // Resetting the default instance logs the user out, and its campaigns are cleared from
        // storage.
        AnalyticsHelper.resetDefaultInstance(InApp.context)
        InApp.await(instance)
        assertEquals(emptyList<String>(), stored())
        val before = syncs().size
        // Restarting and resuming the screen brings the app back to the foreground, which starts a
        // new meta sync.
        InApp.screen.pause().stop().restart().resume()
        InApp.waitFor("the meta sync at foreground") { syncs().size > before }
        // The sync at foreground no longer names user-7.
        assertFalse(syncs().last().body.toString().contains("user-7"))

        AnalyticsHelper.setUniqueId(InApp.context, "user-8")
        InApp.waitFor("the meta sync for user-8") { syncs().any { it.body.toString().contains("user-8") } }
        InApp.await(instance)
        // The sync for user-8 stores old again, so deleteUser is checked against storage that is
        // not empty.
        assertEquals(listOf("old"), stored())
        assertTrue(RegistrationCalls.deleteUser(InApp.context, instance))
        assertEquals(emptyList<String>(), stored())
    }

    @Test
    fun theCampaignsAndHowOftenTheyShowedSurviveTheMoveToEncryptedStorage() {
        val campaigns = listOf(InApp.campaign("here", screens = listOf("android.app.Activity")))
        server = InApp.server(campaigns, listOf(InApp.payload("here")))
        val (instance, activity) = InApp.start()
        instance.taskManager.submit(app.async.Job("SHOW", false) { InAppDisplayManager(InApp.context, instance).showGeneralInApp() })
        InApp.waitFor("the general in-app") { InApp.shownView(activity) != null }
        // Draining after the show lets the show count be written before the server stops.
        InApp.await(instance)

        server!!.stop()
        val encryption = JSONObject().put("storageSecurityConfig", JSONObject().put("encryptionConfig", JSONObject().put("isEnabled", true)))
        // The new server's config turns on storage encryption, which the restarted instance reads
        // at start.
        server = InApp.server(campaigns, listOf(InApp.payload("here")), encryption)
        val encrypted = InApp.start().first
        // The plain database file no longer exists after the move.
        assertFalse(InApp.context.getDatabasePath(getPlainDatabaseName(encrypted.instanceMeta)).exists())
        // The show count of 1 from the first run is still there in the encrypted storage.
        assertEquals(1L, InAppSdkRegistry.getMetaStorage(InApp.context, encrypted).getCampaignData("here")!!.displayState.showCount)
    }

    @Test
    fun personalizationEventsAreTrackedOnlyWithTheirContext() {
        server = InApp.server(emptyList(), emptyList())
        val (instance, _) = InApp.start()
        val offering = mapOf<String, Any>("moe_offering_id" to "o1", "moe_offering_name" to "Gold", "moe_offering_type" to "plan",
            "moe_decision_policy_id" to "p1", "moe_decision_policy_name" to "default")
        // clickOffering gets both experience and cid as context, while showExperience gets only
        // experience.
        PersonalizeHelper.clickOffering(InApp.context, offering, mapOf("experience" to "e1", "cid" to "c1"))
        PersonalizeHelper.showExperience(InApp.context, mapOf("experience" to "e1"))
        InApp.await(instance)
        val names = datapoints(instance).map { JSONObject(it).getString("EVENT_ACTION") }
        // Only MOE_ events are kept and they are sorted, so other datapoints and the order of
        // tracking don't matter, but exactly these two names must appear.
        assertEquals(listOf("MOE_OFFERING_CLICKED", "MOE_PERSONALIZATION_MESSAGE_CLICKED"), names.filter { it.startsWith("MOE_") }.sorted())
    }

    /**
     * Reads the details column of every DATAPOINTS row. The sequence ends when moveToNext returns
     * false, and use closes the cursor.
     */
    private fun datapoints(instance: app.sdk.SdkInstance) =
        AnalyticsController.getStorageController(InApp.context, instance).dataAccessor.dbAdapter
            .query("DATAPOINTS", QueryParams(arrayOf("details"), null))!!.use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
}
