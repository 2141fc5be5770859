/*
 * Checks CampaignEvaluator.checkEligibility one rule at a time. check turns campaign JSON into a
 * record through CampaignJsonMapper's toEntity and entityToRecord, then replaces its display
 * state. It evaluates the record for the screen app.Home with the given contexts, global state,
 * orientation and push opt-in flag. Every default passes, so each call changes one input and
 * expects the reason that rule gives.
 */
package inapp

import android.content.res.Configuration
import app.config.DatabaseManager
import app.config.RemoteConfig
import app.inapp4.CampaignEvaluator
import app.model.GlobalState
import app.sdk.InstanceConfig
import app.sdk.SdkInstance
import meta.DisplayState
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import types.TriggerReason

/** CampaignEvaluator's checks, each failing on its own rule; the first failing check decides. */
@RunWith(RobolectricTestRunner::class)
class EligibilityRulesTest {

    private val sdkInstance = SdkInstance(InstanceConfig("TESTAPP01", true, true), DatabaseManager("TESTAPP01"), RemoteConfig())
    private val screen = "app.Home"
    private val now = 1_000_000L

    private fun check(
        json: JSONObject = InApp.campaign("c1", screens = listOf(screen)),
        state: DisplayState = DisplayState(0, 0, false),
        global: GlobalState = GlobalState(0, 0, now),
        contexts: Set<String>? = null,
        orientation: Int = Configuration.ORIENTATION_PORTRAIT,
        pushOptInShown: Boolean = false,
    ): TriggerReason {
        val mapper = CampaignJsonMapper()
        // copy(state = ...) puts the test's display state on the record after mapping, so show
        // counts and times come from the test and not from the JSON.
        val campaign = mapper.entityToRecord(mapper.toEntity(json)).copy(state = state)
        return CampaignEvaluator(sdkInstance)
            .checkEligibility(campaign, contexts, screen, global, orientation, pushOptInShown, RuntimeEnvironment.getApplication())
    }

    /**
     * fc replaces the fc_meta that InApp.campaign sets, which has ignore_global_delay true and
     * count and delay both 0.
     */
    private fun fc(json: JSONObject, ignoreGlobalDelay: Boolean, count: Long, delay: Long) = json.apply {
        getJSONObject("delivery").put("fc_meta", JSONObject().put("ignore_global_delay", ignoreGlobalDelay).put("count", count).put("delay", delay))
    }

    @Test
    fun eachRuleBlocksOnItsOwn() {
        assertEquals(TriggerReason.SUCCESS, check())
        assertEquals(TriggerReason.INVALID_SCREEN, check(InApp.campaign("c1", screens = listOf("app.Other"))))
        // A campaign with no screen names is not limited to any screen.
        assertEquals(TriggerReason.SUCCESS, check(InApp.campaign("c1")))
        assertEquals(TriggerReason.ORIENTATION_NOT_SUPPORTED,
            check(InApp.campaign("c1").put("orientations", JSONArray().put("landscape"))))
        assertEquals(TriggerReason.CAMPAIGN_PURPOSE_SERVED,
            check(InApp.campaign("c1").put("campaign_sub_type", "push_opt_in"), pushOptInShown = true))
        // Changing only the third GlobalState argument from now to 5_000_000_000 is enough to give
        // EXPIRY.
        assertEquals(TriggerReason.EXPIRY, check(global = GlobalState(0, 0, 5_000_000_000L)))
    }

    @Test
    fun delaysAndCounts() {
        // With 300 as the first argument, a second argument of now − 100 blocks with GLOBAL_DELAY
        // unless the campaign ignores it. now − 300 passes, so the wait ends at exactly 300.
        val global = GlobalState(300, now - 100, now)
        assertEquals(TriggerReason.GLOBAL_DELAY, check(fc(InApp.campaign("c1"), false, 0, 0), global = global))
        assertEquals(TriggerReason.SUCCESS, check(fc(InApp.campaign("c1"), true, 0, 0), global = global))
        assertEquals(TriggerReason.SUCCESS, check(fc(InApp.campaign("c1"), false, 0, 0), global = GlobalState(300, now - 300, now)))
        // count 3 with 3 shows gives MAX_COUNT and with 2 shows gives success. delay 60 blocks
        // when the second DisplayState argument is now − 59 and passes at now − 60.
        assertEquals(TriggerReason.MAX_COUNT, check(fc(InApp.campaign("c1"), true, 3, 0), state = DisplayState(3, 0, false)))
        assertEquals(TriggerReason.SUCCESS, check(fc(InApp.campaign("c1"), true, 3, 0), state = DisplayState(2, 0, false)))
        assertEquals(TriggerReason.CAMPAIGN_DELAY, check(fc(InApp.campaign("c1"), true, 0, 60), state = DisplayState(1, now - 59, false)))
        assertEquals(TriggerReason.SUCCESS, check(fc(InApp.campaign("c1"), true, 0, 60), state = DisplayState(1, now - 60, false)))
    }

    @Test
    fun contextsMustShareOne() {
        // A lambda builds a fresh campaign for each call, because apply changes the JSON it is
        // given.
        val json = { InApp.campaign("c1").apply { getJSONObject("display").getJSONObject("rules").put("contexts", JSONArray(listOf("a", "b"))) } }
        // A campaign that lists contexts fails when the caller gives none or none in common, and
        // passes when one of them, b, is shared.
        assertEquals(TriggerReason.INVALID_CONTEXT, check(json()))
        assertEquals(TriggerReason.INVALID_CONTEXT, check(json(), contexts = setOf("c")))
        assertEquals(TriggerReason.SUCCESS, check(json(), contexts = setOf("b", "c")))
    }
}
