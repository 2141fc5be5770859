/*
 * Stores two events and two attributes in the SDK database, then passes lists of UserFilter to
 * EligibilityChecker.evaluateConditions and checks the verdict. An event filter compares one
 * aggregate of an event against a value: time since last use, time since first use, or count,
 * optionally limited to a time range or to events after a reference event. Attribute filters
 * compare a stored attribute, and OPERATOR entries placed between filters join their results. All
 * times are offsets from the clock read during setup.
 */
package engage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.engagement.UserFilter;
import app.engagement2.Attribute;
import app.engagement2.EligibilityChecker;
import app.engagement2.EventRecord;
import app.trigger2.PlotlineSdk;

/** The audience filters against the stored events and attributes, one kind after another. */
@RunWith(RobolectricTestRunner.class)
public class EligibilityRulesTest {
    /**
     * Read once in setup; every stored time and every timestamp threshold is an offset from this
     * value.
     */
    long now;

    @Before
    public void store() {
        // Clearing the singleton gives each test its own SDK object before the rows are inserted.
        PlotlineSdk.instance = null;
        PlotlineSdk.getInstance().openDatabase(RuntimeEnvironment.getApplication());
        now = System.currentTimeMillis();
        EventRecord order = new EventRecord();
        order.eventName = "Order";
        order.count = 3;
        // 3 * 86400000 ms is three days. The orders fall three days ago, two hours ago and one
        // minute ago, and the count of 3 matches those three timestamps.
        order.firstUsed = now - 3 * 86400000L;
        order.lastUsed = now - 60000;
        order.timestamps = "[" + (now - 3 * 86400000L) + "," + (now - 7200000) + "," + (now - 60000) + "]";
        EventRecord login = new EventRecord();
        login.eventName = "Login";
        login.count = 1;
        // The login was one hour ago, between the second and third orders, and the refevent case
        // depends on that.
        login.firstUsed = now - 3600000;
        login.lastUsed = now - 3600000;
        login.timestamps = "[" + (now - 3600000) + "]";
        // DAO writes go through the harness on a background thread, and each call waits for its
        // work to finish before the next step.
        EngageHarness.onBackground(() -> {
            PlotlineSdk.getInstance().getDatabase().eventDao().insertEvents(order, login);
            return null;
        });
        Attribute plan = new Attribute();
        plan.attributeName = "plan";
        plan.attributeValue = "gold";
        Attribute age = new Attribute();
        age.attributeName = "age";
        // Stored as the string "34". The GREATER_THAN "9" case passes only under a numeric
        // comparison, because "34" sorts before "9" as text.
        age.attributeValue = "34";
        EngageHarness.onBackground(() -> {
            PlotlineSdk.getInstance().getDatabase().attributeDao().insertAttributes(plan, age);
            return null;
        });
    }

    static UserFilter filter(String type, String key, String aggregate, String relation, String value) {
        // The trailing null is the operator, which only OPERATOR entries use.
        return new UserFilter(type, key, aggregate, relation, value, null);
    }

    static boolean eligible(UserFilter... filters) {
        // Copies the varargs into a mutable ArrayList and evaluates it on a background thread.
        return EngageHarness.onBackground(() -> EligibilityChecker.evaluateConditions(new ArrayList<>(Arrays.asList(filters))));
    }

    @Test
    public void noFiltersPassAndMissingFiltersFail() {
        assertTrue(eligible());
        // A null list fails, while the empty list above passes; a filter whose type is null also
        // fails.
        assertFalse(EligibilityChecker.evaluateConditions(null));
        assertFalse(eligible(filter(null, "plan", null, "EQUALS", "gold")));
    }

    @Test
    public void timestampFilters() {
        // TIMESTAMP compares the current time with the value, and now is greater than one second
        // ago.
        assertTrue(eligible(filter("TIMESTAMP", null, null, "GREATER_THAN", String.valueOf(now - 1000))));
        assertFalse(eligible(filter("TIMESTAMP", null, null, "LESS_THAN", String.valueOf(now - 1000))));
    }

    @Test
    public void eventFilters() {
        // Last used a minute ago: within the last hour, not more than an hour ago.
        assertTrue(eligible(filter("EVENT", "Order", "LAST_USED", "LESS_THAN", "3600000")));
        // The LAST_USED value is an age in milliseconds. One minute is not greater than 3600000,
        // which is one hour.
        assertFalse(eligible(filter("EVENT", "Order", "LAST_USED", "GREATER_THAN", "3600000")));
        // The first order was three days ago, which is at least 86400000 ms (one day).
        assertTrue(eligible(filter("EVENT", "Order", "FIRST_USED", "GREATER_THAN_OR_EQUALS", "86400000")));
        assertTrue(eligible(filter("EVENT", "Order", "COUNT", "EQUALS", "3")));
        // An event that was never stored fails even a count greater than 0.
        assertFalse(eligible(filter("EVENT", "Refund", "COUNT", "GREATER_THAN", "0")));
        // Two of the three orders fall in the last day.
        UserFilter lastDay = filter("EVENT", "Order", "COUNT", "EQUALS", "2");
        // With a one-day time range only the orders from two hours ago and one minute ago count,
        // which gives 2.
        lastDay.timerange = 86400000L;
        assertTrue(eligible(lastDay));
        // One order since the last login.
        UserFilter sinceLogin = filter("EVENT", "Order", "COUNT", "EQUALS", "1");
        // Counting from the login one hour ago leaves only the order from one minute ago.
        sinceLogin.refevent = "Login";
        assertTrue(eligible(sinceLogin));
        // An unrecognised aggregate gives false.
        assertFalse(eligible(filter("EVENT", "Order", "AVERAGE", "EQUALS", "1")));
    }

    @Test
    public void attributeFilters() {
        assertTrue(eligible(filter("ATTRIBUTE", "plan", null, "EQUALS", "gold")));
        assertFalse(eligible(filter("ATTRIBUTE", "plan", null, "NOT_EQUALS", "gold")));
        assertTrue(eligible(filter("ATTRIBUTE", "plan", null, "CONTAINS", "ol")));
        assertTrue(eligible(filter("ATTRIBUTE", "age", null, "GREATER_THAN", "9")));
        assertTrue(eligible(filter("ATTRIBUTE", "plan", null, "IS_ONE_OF", "silver,gold")));
        // An attribute that does not exist counts as not being one of the listed values.
        assertTrue(eligible(filter("ATTRIBUTE", "city", null, "IS_NOT_ONE_OF", "Pune")));
        assertTrue(eligible(filter("ATTRIBUTE", "plan", null, "REGEX_MATCH", "g.*d")));
        // "[" is not a valid pattern, and the checker returns false without throwing.
        assertFalse(eligible(filter("ATTRIBUTE", "plan", null, "REGEX_MATCH", "[")));
        assertTrue(eligible(filter("ATTRIBUTE", "city", null, "DOES_NOT_EXIST", null)));
        assertFalse(eligible(filter("ATTRIBUTE", "city", null, "EXISTS", null)));
    }

    @Test
    public void operatorsJoinTheResults() {
        UserFilter gold = filter("ATTRIBUTE", "plan", null, "EQUALS", "gold");
        UserFilter silver = filter("ATTRIBUTE", "plan", null, "EQUALS", "silver");
        UserFilter or = new UserFilter("OPERATOR", null, null, null, null, "OR");
        UserFilter and = new UserFilter("OPERATOR", null, null, null, null, "AND");
        // silver fails and gold passes, so OR gives true and AND gives false.
        assertTrue(eligible(silver, or, gold));
        assertFalse(eligible(silver, and, gold));
        // An operator entry with a null value makes the whole list fail, even though gold alone
        // would pass.
        assertFalse(eligible(gold, new UserFilter("OPERATOR", null, null, null, null, null)));
    }
}
