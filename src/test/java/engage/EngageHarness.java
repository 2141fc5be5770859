/*
 * Prepares every engage test. The constructor resets the SDK's singletons and pending event queue,
 * then starts an EngageServer on port 0 with the given campaign JSON. init points the SDK at that
 * server. await pumps the main looper until background work and server requests have met a
 * condition, onBackground runs database calls, and stop shuts the server at the end of a test.
 */
package engage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.screenshot.EventQueue;
import app.trigger2.FlowManager;
import app.trigger2.PlotlinePush;
import app.trigger2.PlotlineSdk;
import standin.engageserver.EngageServer;
import view.ActivityBinder;

/** Starts the server stand-in with campaigns, starts the SDK against it, and waits for its work. */
public class EngageHarness {
    /**
     * Campaigns shared by the tests. Flow f1 has one MODAL step fired by "Order Placed". Flow f2
     * reacts to the same event but needs attribute plan equal to gold and has no steps. One
     * feature flag, new_checkout, has variant B, is in its target group and carries a JSON string
     * payload.
     */
    public static final String CAMPAIGNS = "{"
            + "\"flows\": [{\"flowId\": \"f1\", \"flowType\": \"DEFAULT\", \"triggerEvents\": [\"Order Placed\"], \"clientElementId\": \"\","
            + "  \"userFilters\": [], \"dismissEvents\": [], \"flowSteps\": [{\"stepId\": \"s1\", \"stepType\": \"MODAL\","
            + "  \"triggerEvents\": [\"Order Placed\"], \"clientElementId\": \"\", \"delay\": 0, \"dismissAfter\": 0, \"showBackdrop\": true,"
            + "  \"backdropColor\": \"#80000000\", \"showCloseButton\": true, \"closeButtonColor\": \"#FFFFFF\", \"position\": \"CENTER\","
            + "  \"transitionIn\": \"FADE\", \"transitionOut\": \"FADE\", \"arrowHeight\": 0, \"arrowWidth\": 0, \"showAnimation\": false,"
            + "  \"layout\": {\"type\": \"CONTAINER\", \"children\": [{\"type\": \"TEXT\", \"text\": \"Thanks for your order\"}]}}]},"
            + " {\"flowId\": \"f2\", \"flowType\": \"DEFAULT\", \"triggerEvents\": [\"Order Placed\"], \"clientElementId\": \"\","
            + "  \"userFilters\": [{\"type\": \"ATTRIBUTE\", \"key\": \"plan\", \"relation\": \"EQUALS\", \"value\": \"gold\"}],"
            + "  \"dismissEvents\": [], \"flowSteps\": []}],"
            + "\"studies\": [], \"journeys\": [], \"widgets\": [],"
            + "\"featureFlags\": [{\"featureFlagId\": \"ff1\", \"key\": \"new_checkout\", \"experimentType\": \"multi-variate\","
            + "  \"variantId\": \"B\", \"inTargetGroup\": true, \"payload\": \"{\\\"color\\\": \\\"green\\\"}\", \"userFilters\": []}],"
            + "\"pushMode\": \"NONE\"}";

    public EngageServer server;

    public EngageHarness(String campaigns) throws Exception {
        // These singletons and the static queue persist between tests in one JVM, so all of them
        // are cleared before the server starts.
        PlotlineSdk.instance = null;
        FlowManager.instance = null;
        PlotlinePush.instance = null;
        ActivityBinder.instance = null;
        EventQueue.pending.clear();
        server = new EngageServer(0, new JSONObject(campaigns)).start();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public void init() {
        PlotlineSdk.getInstance().setDeviceInfo("2.4.0", "true", "4.5.2", "15", "true");
        PlotlineSdk.initWithUser(app(), "demo-key", "user-1", server.baseUrl());
        // Init counts as finished once the debug flag reads true.
        await(() -> PlotlineSdk.getInstance().getDebugEnabled());
    }

    /** Runs the main looper and lets background tasks and server calls finish until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // A 15-second deadline. The looper is idled and the condition rechecked every 20 ms, and
        // on timeout an AssertionError fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the main looper, which do not run on their own while
            // the test thread waits here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so await needs no throws clause.
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs database work off the main thread, as the SDK does, and returns its result. */
    public static <T> T onBackground(java.util.concurrent.Callable<T> work) {
        try {
            // Each call gets a new single-thread executor. get() blocks until the work finishes,
            // and any failure is rethrown wrapped in a RuntimeException.
            return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop();
    }
}
