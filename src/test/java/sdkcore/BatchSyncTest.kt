/*
 * Exercises the data sync path. Tracked data points are grouped into rows of BATCH_DATA, the
 * batches are posted to the test server's report endpoint, and sent batches are deleted.
 * BatchHelper and DataSyncManager are called directly rather than waiting for a trigger. The last
 * test reads WorkManager's unique work to check that closing the app only schedules a sync, unless
 * the remote config enables instant close sync, in which case the report goes out at once.
 */
package sdkcore

import analytics.AnalyticsHelper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.db.entities.DataPointEntity
import app.sync2.BatchHelper
import app.sync2.DataSyncManager
import app.sync2.SyncHandler
import app.sync2.TriggerPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import properties.PropertiesBuilder

@RunWith(RobolectricTestRunner::class)
class BatchSyncTest {

    @Test
    fun trackedDataIsBatchedSentAndDeleted() {
        val server = Sdk.server("{}")
        val instance = Sdk.start()
        AnalyticsHelper.trackEvent(Sdk.context(), "Viewed Chart", PropertiesBuilder().addAttribute("symbol", "SBIN"))
        AnalyticsHelper.setDeviceAttribute(Sdk.context(), "font_scale", 1.5)
        Sdk.await(instance)

        // Moves the pending data points into batches; DATAPOINTS is then expected empty with one
        // batch row present.
        BatchHelper(instance).createAndSaveBatches(Sdk.context(), null, false)
        assertEquals(emptyList<String>(), Sdk.column(instance, "DATAPOINTS", "_id"))
        assertEquals(1, Sdk.column(instance, "BATCH_DATA", "_id").size)

        // Sends the stored batches synchronously under the background trigger; true means the sync
        // reported success.
        assertTrue(DataSyncManager.syncData(Sdk.context(), instance, TriggerPoint.APP_BACKGROUND, false))
        // The report path ends with the app id, and single asserts there was one request for the
        // one batch.
        val report = server.calls("/v2/sdk/report/" + Sdk.APP_ID).single().body
        assertEquals("Viewed Chart", report.getJSONArray("viewsInfo").getJSONObject(0).getString("EVENT_ACTION"))
        assertEquals("font_scale", report.getJSONObject("meta").getJSONObject("device")
            .getJSONArray("custom_attributes").getJSONObject(0).getString("name"))
        assertEquals(Sdk.APP_ID, report.getJSONObject("query_params").getString("app_id"))
        assertEquals(emptyList<String>(), Sdk.column(instance, "BATCH_DATA", "_id"))
    }

    @Test
    fun dataTrackedWhileTheUserChangesIsSentOnceInBatchesOfDistinctNumbers() {
        val server = Sdk.server("{}")
        val instance = Sdk.start()
        // Tracks six events for each of 12 users, 72 in all, changing the unique id after each
        // user's six events; names look like Event 3.4.
        val tracked = (1..12).flatMap { user ->
            (1..6).map { "Event $user.$it" }.onEach { AnalyticsHelper.trackEvent(Sdk.context(), it, PropertiesBuilder()) }
                .also { AnalyticsHelper.setUniqueId(Sdk.context(), "user-$user") }
        }
        Sdk.await(instance)
        assertTrue(DataSyncManager.syncData(Sdk.context(), instance, TriggerPoint.APP_BACKGROUND, false))

        val reports = server.calls("/v2/sdk/report/").map { it.body }
        val sent = reports.flatMap { report ->
            report.getJSONArray("viewsInfo").let { views -> (0 until views.length()).map { views.getJSONObject(it).getString("EVENT_ACTION") } }
        }
        // Each tracked event must arrive exactly once across all reports; events the SDK adds on
        // its own are filtered out by the name prefix.
        assertEquals(tracked.sorted(), sent.filter { it.startsWith("Event ") }.sorted())
        val numbers = reports.map { it.getJSONObject("meta").getLong("b_num") }
        // No two reports may share a batch number.
        assertEquals(numbers.distinct(), numbers)
    }

    @Test
    fun anEventTooBigForABatchIsDroppedAndTheRestBatched() {
        Sdk.server("{}")
        val instance = Sdk.start()
        // Builds a raw data point whose attribute string is size characters long; the test expects
        // 200_000 characters to exceed what one batch takes.
        val event = { name: String, size: Int ->
            DataPointEntity(-1, 0, """{"EVENT_ACTION":"$name","EVENT_ATTRS":"${"x".repeat(size)}","EVENT_G_TIME":"0","EVENT_L_TIME":"0"}""")
        }
        val meta = BatchHelper(instance).createBatches(
            Sdk.context(), null, listOf(event("small", 10), event("huge", 200_000)), emptyList()
        )
        // With a small event alongside it, the huge one is left out of the batch, and
        // droppedEventsList is still empty.
        assertEquals(listOf("small"), meta.batchBase!!.view.map { it.eventAction })
        assertEquals(emptyList<DataPointEntity>(), meta.droppedEventsList)

        // On its own, the huge event yields no batch and is listed in droppedEventsList.
        val single = BatchHelper(instance).createBatches(Sdk.context(), null, listOf(event("huge", 200_000)), emptyList())
        assertEquals(null, single.batchBase)
        assertEquals(1, single.droppedEventsList.size)
    }

    @Test
    fun closingTheAppSchedulesTheSyncUnlessTheServerWantsItAtOnce() {
        // The remote config gives an app-background sync interval of 5.
        val server = Sdk.server("""{"config":{"syncConfig":{"appBackgroundSyncInterval":5}}}""")
        Sdk.start()
        SyncHandler().onAppClose(Sdk.context())
        val scheduled = WorkManager.getInstance(Sdk.context())
            .getWorkInfosForUniqueWork("SYNC_TYPE_APP_BACKGROUND_SYNC").get()
        // Closing the app enqueues the background sync as unique work instead of sending now, and
        // it also registers one periodic sync.
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.single().state)
        assertEquals(1, WorkManager.getInstance(Sdk.context())
            .getWorkInfosForUniqueWork("SYNC_TYPE_PERIODIC_BACKGROUND_SYNC").get().size)

        server.stop()
        // A second start against a new server whose config enables instant sync on app close.
        val instantServer = Sdk.server("""{"config":{"syncConfig":{"isInstantAppCloseSyncEnabled":true}}}""")
        val instantInstance = Sdk.start()
        AnalyticsHelper.trackEvent(Sdk.context(), "Closed", PropertiesBuilder())
        Sdk.await(instantInstance)
        SyncHandler().onAppClose(Sdk.context())
        // Waits for the sync that the close started before the report requests are counted.
        Sdk.await(instantInstance)
        assertEquals(1, instantServer.calls("/v2/sdk/report/").size)
    }
}
