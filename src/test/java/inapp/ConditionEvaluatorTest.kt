/*
 * Checks TriggerUtils.evaluateCondition one data type at a time, then for nested and/or groups and
 * for included and excluded filters. filter builds one filter object with negate and
 * case_sensitive false. It adds value only when one is given and lets extra pairs add or overwrite
 * keys. all and any wrap filters in a group with the and or or operator, and each assertion
 * evaluates one condition against a small attribute object.
 */
package inapp

import app.config.DatabaseManager
import app.config.RemoteConfig
import app.sdk.InstanceConfig
import app.sdk.SdkInstance
import app.trigger.TriggerUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.temporal.ChronoUnit

/** The condition evaluator's rules, one test per data type and one for the condition groups. */
@RunWith(RobolectricTestRunner::class)
class ConditionEvaluatorTest {

    private val sdkInstance = SdkInstance(InstanceConfig("TESTAPP01", true, true), DatabaseManager("TESTAPP01"), RemoteConfig())

    /**
     * Extras are put after the defaults, so a pair such as negate to true replaces the false set
     * here.
     */
    private fun filter(name: String, dataType: String, operator: String, value: Any? = null, vararg extra: Pair<String, Any>) =
        JSONObject().put("name", name).put("data_type", dataType).put("operator", operator).put("negate", false)
            .put("case_sensitive", false).apply {
                // Leaving value out lets operators such as exists and today be tested without one.
                if (value != null) put("value", value)
                extra.forEach { put(it.first, it.second) }
            }

    private fun matches(condition: JSONObject, attributes: JSONObject) =
        TriggerUtils.evaluateCondition(sdkInstance, condition, attributes)

    private fun all(vararg filters: JSONObject) = JSONObject().put("filter_operator", "and").put("filters", JSONArray(filters.toList()))

    private fun any(vararg filters: JSONObject) = JSONObject().put("filter_operator", "or").put("filters", JSONArray(filters.toList()))

    @Test
    fun stringOperators() {
        val city = JSONObject().put("city", "New Delhi")
        // With case_sensitive false, is matches new delhi against New Delhi, and setting it to
        // true makes the same pair fail.
        assertTrue(matches(filter("city", "string", "is", "new delhi"), city))
        assertFalse(matches(filter("city", "string", "is", "new delhi", "case_sensitive" to true), city))
        assertTrue(matches(filter("city", "string", "contains", "DELHI"), city))
        assertTrue(matches(filter("city", "string", "startsWith", "new"), city))
        assertFalse(matches(filter("city", "string", "endsWith", "new"), city))
        assertTrue(matches(filter("city", "string", "in", JSONArray(listOf("Mumbai", "New Delhi"))), city))
        // endsWithInTheFollowing matches when any listed suffix fits: hi ends New Delhi and pur
        // does not. containsInTheFollowing finds neither pur nor bad.
        assertTrue(matches(filter("city", "string", "endsWithInTheFollowing", JSONArray(listOf("pur", "hi"))), city))
        assertFalse(matches(filter("city", "string", "containsInTheFollowing", JSONArray(listOf("pur", "bad"))), city))
        // A value made only of spaces counts as empty.
        assertTrue(matches(filter("city", "string", "empty", ""), JSONObject().put("city", "  ")))
        assertTrue(matches(filter("city", "string", "exists"), city))
        assertFalse(matches(filter("city", "string", "exists"), JSONObject()))
        // negate inverts a filter that would match, so is new delhi becomes false.
        assertFalse(matches(filter("city", "string", "is", "new delhi", "negate" to true), city))
    }

    @Test
    fun doubleOperators() {
        val order = JSONObject().put("amount", 250.5)
        assertTrue(matches(filter("amount", "double", "is", 250.5), order))
        assertTrue(matches(filter("amount", "double", "lessThan", 300), order))
        assertFalse(matches(filter("amount", "double", "greaterThan", 300), order))
        // value is the lower bound and value1 the upper bound. 250.5 sitting exactly on the lower
        // bound still matches, while 100 to 200 leaves it out.
        assertTrue(matches(filter("amount", "double", "between", 250.5, "value1" to 260), order))
        assertFalse(matches(filter("amount", "double", "between", 100, "value1" to 200), order))
        assertTrue(matches(filter("amount", "double", "in", JSONArray(listOf(1, 250.5))), order))
        // contains does not match a double attribute, even though 250 appears in the text of
        // 250.5.
        assertFalse(matches(filter("amount", "double", "contains", 250), order))
    }

    @Test
    fun boolOperators() {
        val user = JSONObject().put("premium", true)
        assertTrue(matches(filter("premium", "bool", "is", true), user))
        assertFalse(matches(filter("premium", "bool", "is", false), user))
        assertTrue(matches(filter("premium", "bool", "exists"), user))
    }

    @Test
    fun dateOperators() {
        // Dates are ISO-8601 strings from Instant.toString. Every case is measured from the one
        // now taken here, so the cases agree with each other.
        val now = Instant.now()
        val tenDaysAgo = now.minus(10, ChronoUnit.DAYS).toString()
        val signup = JSONObject().put("signup", tenDaysAgo)
        val absolute = "value_type" to "absolute"
        // With the absolute value_type, the attribute is compared with the instant given in value.
        assertTrue(matches(filter("signup", "datetime", "before", now.toString(), absolute), signup))
        assertFalse(matches(filter("signup", "datetime", "after", now.toString(), absolute), signup))
        assertTrue(matches(filter("signup", "datetime", "on", tenDaysAgo, absolute), signup))
        assertTrue(matches(filter("signup", "datetime", "between", now.minus(12, ChronoUnit.DAYS).toString(), absolute, "value1" to now.toString()), signup))
        // relative_past reads the count from a string; ten days ago lies within the last 15 but
        // not within the last 5.
        assertTrue(matches(filter("signup", "datetime", "inTheLast", "15", "value_type" to "relative_past"), signup))
        assertFalse(matches(filter("signup", "datetime", "inTheLast", "5", "value_type" to "relative_past"), signup))
        // relative_future counts forward from now, so one day ahead falls inside the next 3.
        assertTrue(matches(filter("signup", "datetime", "inTheNext", "3", "value_type" to "relative_future"), JSONObject().put("signup", now.plus(1, ChronoUnit.DAYS).toString())))
        assertTrue(matches(filter("signup", "datetime", "today", null, absolute), JSONObject().put("signup", now.toString())))
        // today matches the current instant but not a date ten days back.
        assertFalse(matches(filter("signup", "datetime", "today", null, absolute), signup))
    }

    @Test
    fun stringArrayOperators() {
        val tags = JSONObject().put("tags", JSONArray(listOf("Gold", "Silver")))
        // any_of needs one element to match, and gold equals Gold when case is ignored. all_of
        // fails because Silver is not gold.
        assertTrue(matches(filter("tags", "array_string", "is", "gold", "array_filter_type" to "any_of"), tags))
        assertFalse(matches(filter("tags", "array_string", "is", "gold", "array_filter_type" to "all_of"), tags))
        // Both Gold and Silver contain l, so all_of holds.
        assertTrue(matches(filter("tags", "array_string", "contains", "l", "array_filter_type" to "all_of"), tags))
        assertTrue(matches(filter("tags", "array_string", "in", JSONArray(listOf("gold", "silver")), "array_filter_type" to "all_of"), tags))
        // With in and all_of, every element must be in the list: both are in gold, silver, but
        // Silver is missing from gold alone.
        assertFalse(matches(filter("tags", "array_string", "in", JSONArray(listOf("gold")), "array_filter_type" to "all_of"), tags))
        // An empty array matches nothing here, with no array_filter_type given.
        assertFalse(matches(filter("tags", "array_string", "is", "gold"), JSONObject().put("tags", JSONArray())))
    }

    @Test
    fun doubleArrayOperators() {
        val scores = JSONObject().put("scores", JSONArray(listOf(3, 8)))
        // For [3, 8], 3 is under 5 so any_of holds, but 8 is not so all_of fails. Both values
        // exceed 2 and lie between 1 and 10, and 8 is in [8, 9].
        assertTrue(matches(filter("scores", "array_double", "lessThan", 5, "array_filter_type" to "any_of"), scores))
        assertFalse(matches(filter("scores", "array_double", "lessThan", 5, "array_filter_type" to "all_of"), scores))
        assertTrue(matches(filter("scores", "array_double", "greaterThan", 2, "array_filter_type" to "all_of"), scores))
        assertTrue(matches(filter("scores", "array_double", "between", 1, "value1" to 10, "array_filter_type" to "all_of"), scores))
        assertTrue(matches(filter("scores", "array_double", "in", JSONArray(listOf(8, 9)), "array_filter_type" to "any_of"), scores))
    }

    @Test
    fun conditionGroups() {
        // With city Pune and amount 80, the city filter matches and greaterThan 100 does not.
        val attributes = JSONObject().put("city", "Pune").put("amount", 80)
        val inPune = filter("city", "string", "is", "pune")
        val large = filter("amount", "double", "greaterThan", 100)
        assertFalse(matches(all(inPune, large), attributes))
        assertTrue(matches(any(inPune, large), attributes))
        // The inner any holds through lessThan 90, so the outer and holds.
        assertTrue(matches(all(inPune, any(large, filter("amount", "double", "lessThan", 90))), attributes))
        // Both parts match, and a match in excluded_filters makes the whole result false.
        assertFalse(matches(JSONObject().put("included_filters", all(inPune)).put("excluded_filters", any(filter("amount", "double", "is", 80))), attributes))
        // A condition with no filters at all counts as a match.
        assertTrue(matches(JSONObject(), attributes))
        // state is absent, so exists is false and its negation is true.
        assertTrue(matches(filter("state", "string", "exists", null, "negate" to true), attributes))
    }
}
