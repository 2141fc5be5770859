/*
 * Covers partner integration. The same integration meta is registered twice, an anonymous partner
 * id is stored through a user attribute call, and an offering click is tracked with extra
 * attributes. The test then checks what the meta registry and the stored data points hold.
 */
package sdkcore

import app.sdk.IntegrationMeta
import campaigns.utils.trackOfferingEvent
import core.device.AnalyticsController
import integration.IntegrationHelper
import integration.IntegrationType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntegrationTest {

    @Test
    fun partnerIdsMetasAndOfferingEventsAreKept() {
        Sdk.server("{}")
        val instance = Sdk.start()
        // Marks the started instance's config as running under this partner type.
        instance.config.integrationPartner = IntegrationType.SEGMENT
        IntegrationHelper.addIntegrationMeta(IntegrationMeta("segment", "4.0"), Sdk.APP_ID)
        // A duplicate meta; the registry is expected to keep a single copy.
        IntegrationHelper.addIntegrationMeta(IntegrationMeta("segment", "4.0"), Sdk.APP_ID)
        IntegrationHelper(Sdk.context(), IntegrationType.SEGMENT).trackUserAttribute2("anon-1", Sdk.APP_ID)
        val offering = mapOf(
            "moe_offering_id" to "o1", "moe_offering_name" to "Gold", "moe_offering_type" to "plan",
            "moe_decision_policy_id" to "p1", "moe_decision_policy_name" to "default"
        )
        // The last map carries experience and campaign attributes. The expected actions below show
        // that an offering click also stores a personalization click event.
        trackOfferingEvent(Sdk.context(), instance, "MOE_OFFERING_CLICKED", offering, false, mapOf("experience" to "e1", "cid" to "c1"))
        Sdk.await(instance)
        // Awaited twice, which gives jobs queued by the first round's jobs another full wait.
        Sdk.await(instance)

        assertEquals(listOf(IntegrationMeta("segment", "4.0")), AnalyticsController.getMetaRegistry(instance).getMetas())
        val repository = AnalyticsController.getStorageController(Sdk.context(), instance)
        assertEquals("anon-1", repository.getIntegrationId(IntegrationType.SEGMENT))
        val events = Sdk.column(instance, "DATAPOINTS", "details").map { JSONObject(it).getString("EVENT_ACTION") }
        assertEquals(setOf("EVENT_ACTION_USER_ATTRIBUTE", "MOE_OFFERING_CLICKED", "MOE_PERSONALIZATION_MESSAGE_CLICKED"), events.toSet())
    }
}
