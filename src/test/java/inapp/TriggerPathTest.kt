/*
 * Exercises the campaign trigger path with in-memory objects. CampaignPathHelper builds a path
 * from a JSON trigger holding a primary condition group and an optional secondary one. It then
 * marks the path with each event, resets it and round-trips it through JSON. CampaignPathEvaluator
 * reads the marked path and decides whether it is complete at a given trigger point. The helper's
 * evaluate calls must run before the evaluator's check, because completion depends only on marks
 * already set on the same path object.
 */
package inapp

import app.config.DatabaseManager
import app.config.RemoteConfig
import app.sdk.InstanceConfig
import app.sdk.SdkInstance
import app.sync.CampaignPayload
import app.sync.EvaluationTriggerPoint
import app.trigger.CampaignPathEvaluator
import app.trigger.CampaignPathHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Matching events to a campaign's trigger path: primary and secondary nodes, and/or, has-not-executed. */
@RunWith(RobolectricTestRunner::class)
class TriggerPathTest {

    /**
     * All three objects share one SdkInstance, built directly from an app id with a fresh
     * DatabaseManager and RemoteConfig rather than taken from a registry.
     */
    private val sdkInstance = SdkInstance(InstanceConfig("TESTAPP01", true, true), DatabaseManager("TESTAPP01"), RemoteConfig())
    private val helper = CampaignPathHelper(sdkInstance)
    private val evaluator = CampaignPathEvaluator(sdkInstance)

    /**
     * Builds one trigger node as JSON. Passing executed = false makes it a has-not-executed node.
     * The condition is written under "attributes" only when one is given.
     */
    private fun node(event: String, executed: Boolean = true, condition: JSONObject? = null) = JSONObject()
        .put("action_name", event).put("executed", executed).apply { if (condition != null) put("attributes", condition) }

    /**
     * Wraps the nodes in an included_filters group whose filter_operator, "and" or "or", decides
     * how its nodes combine.
     */
    private fun group(operator: String, vararg nodes: JSONObject) =
        JSONObject().put("included_filters", JSONObject().put("filter_operator", operator).put("filters", JSONArray(nodes.toList())))

    private fun event(name: String, attributes: JSONObject = JSONObject()) = CampaignPayload(name, attributes)

    /**
     * Defaults to the event-performed trigger point; only the has-not-executed test passes the
     * scheduled-job point.
     */
    private fun completed(path: List<app.sync.CampaignPathNode>, point: EvaluationTriggerPoint = EvaluationTriggerPoint.EVENT_PERFORMED) =
        evaluator.isPathCompleted(point, path)

    @Test
    fun primaryNodesCombineByTheirOperator() {
        // With "and", event A alone leaves the path incomplete and B then completes it. This works
        // only because the mark left by A stays on the same path object.
        val all = helper.buildPath(JSONObject().put("primary_condition", group("and", node("A"), node("B"))))
        helper.evaluateForPrimary(all, event("A"))
        assertFalse(completed(all))
        helper.evaluateForPrimary(all, event("B"))
        assertTrue(completed(all))

        val any = helper.buildPath(JSONObject().put("primary_condition", group("or", node("A"), node("B"))))
        // The whole pair returned by evaluateForPrimary is compared: an event named in no node
        // gives false, false.
        assertEquals(Pair(false, false), helper.evaluateForPrimary(any, event("C")))
        helper.evaluateForPrimary(any, event("B"))
        assertTrue(completed(any))
    }

    @Test
    fun anAttributeConditionMustHold() {
        val condition = JSONObject().put("name", "amount").put("data_type", "double").put("operator", "greaterThan")
            .put("value", 100).put("negate", false)
        val path = helper.buildPath(JSONObject().put("primary_condition", group("and", node("Bought", condition = condition))))
        // Amount 5 fails greaterThan 100 and yields false, true, while amount 500 yields true,
        // false. In these cases the second value is true only when the event name matched but the
        // condition did not.
        assertEquals(Pair(false, true), helper.evaluateForPrimary(path, event("Bought", JSONObject().put("amount", 5))))
        assertEquals(Pair(true, false), helper.evaluateForPrimary(path, event("Bought", JSONObject().put("amount", 500))))
        assertTrue(completed(path))
    }

    @Test
    fun secondaryEventsCountOnlyAfterThePrimary() {
        val path = helper.buildPath(JSONObject().put("primary_condition", group("and", node("Bought")))
            .put("secondary_condition", group("and", node("Paid"))))
        // A secondary event sent before any primary match is not counted and returns false, false.
        assertEquals(Pair(false, false), helper.evaluateForSecondary(path, event("Paid")))
        helper.evaluateForPrimary(path, event("Bought"))
        assertFalse(completed(path))
        helper.evaluateForSecondary(path, event("Paid"))
        assertTrue(completed(path))

        // After resetPathTimes the completed path reads as incomplete again. The copy restored
        // through pathToJson and pathFromJson is then driven afresh with both events.
        helper.resetPathTimes(path)
        assertFalse(completed(path))
        val restored = helper.pathFromJson(helper.pathToJson(path))
        helper.evaluateForPrimary(restored, event("Bought"))
        helper.evaluateForSecondary(restored, event("Paid"))
        assertTrue(completed(restored))
    }

    @Test
    fun aHasNotExecutedEventCompletesOnlyAtTheScheduledCheck() {
        val path = helper.buildPath(JSONObject().put("primary_condition", group("and", node("Cart")))
            .put("secondary_condition", group("and", node("Paid", executed = false))))
        assertTrue(helper.containsHasNotExecutedEvent(path))
        helper.evaluateForPrimary(path, event("Cart"))
        assertFalse(completed(path))
        // The same path is incomplete at the event-performed point but complete at the
        // scheduled-job point, since the awaited event has not happened. Once Paid arrives, the
        // scheduled check reads incomplete.
        assertTrue(completed(path, EvaluationTriggerPoint.SCHEDULED_JOB))
        helper.evaluateForSecondary(path, event("Paid"))
        assertFalse(completed(path, EvaluationTriggerPoint.SCHEDULED_JOB))
    }
}
