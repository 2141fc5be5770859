/*
 * Feeds successes and failures to the PrependCallback adapters and captures each reply they pass
 * to the consumer.
 */
package flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.async.results.PrependCallbackDa;
import app.async.results.PrependCallbackDe;
import app.async.results.PrependCallbackDf;
import app.async.results.PrependCallbackDi;
import app.plugin.FlutterError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply adapters' rules: what each sends back on success and on failure. */
@RunWith(RobolectricTestRunner.class)
public class ReplyAdapterTest {
    private final List<Object> replies = new ArrayList<>();

    private ArrayList<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void failureRepliesWithItsOwnListAndLeavesTheResultsAlone() {
        ArrayList<Object> results = list("a");
        // A FlutterError is replied as its code, message and details, in that order.
        new PrependCallbackDi(results, replies::add).onFailure(new FlutterError("denied", "No access", 7));
        // Any other throwable gives its simple class name, its toString, and a string of its cause
        // and stack trace.
        new PrependCallbackDe(results, replies::add).onFailure(new IllegalStateException("broken"));

        assertEquals(list("denied", "No access", 7), replies.get(0));
        List<?> other = (List<?>) replies.get(1);
        assertEquals(list("IllegalStateException", "java.lang.IllegalStateException: broken"), other.subList(0, 2));
        assertTrue((String) other.get(2), ((String) other.get(2)).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException"));
        // A failure builds a separate list, so the shared results list keeps only its original
        // entry.
        assertEquals(list("a"), results);
    }

    @Test
    public void successPutsTheResultFirstInTheResults() {
        ArrayList<Object> results = list("a");
        // An empty success puts null in front of the existing results.
        new PrependCallbackDe(results, replies::add).onEmptySuccess();
        assertEquals(list(null, "a"), replies.get(0));

        List<String> names = Arrays.asList("x", "y");
        new PrependCallbackDf(list("b"), replies::add).success(names);
        assertEquals(list(names, "b"), replies.get(1));

        // With no other results, the reply is just the null result.
        new PrependCallbackDa(list(), replies::add).success(null);
        assertEquals(Collections.singletonList(null), replies.get(2));
    }
}
