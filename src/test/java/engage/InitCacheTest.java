/*
 * Posts InitDataTask work through EventBus with a stored response and a server reply, waits for
 * its callback, and checks both the returned JSON and the row saved to the database. A reply whose
 * data holds patchString is applied as a JSON Patch to the stored copy. A reply with plain data
 * replaces the stored copy.
 */
package engage;

import static engage.EngageHarness.await;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.engagement2.InitData;
import app.engagement2.InitDataTask;
import app.screenshot.EventBus;
import app.trigger2.PlotlineSdk;

/** The init response cache: a patch applies to the stored copy, a full answer replaces it. */
@RunWith(RobolectricTestRunner.class)
public class InitCacheTest {
    @Before
    public void open() {
        PlotlineSdk.instance = null;
        // Each test opens the database on a fresh SDK object, since the task saves its result
        // there.
        PlotlineSdk.getInstance().openDatabase(RuntimeEnvironment.getApplication());
    }

    static JSONObject run(String stored, String reply) throws Exception {
        // The callback fills this reference, and await pumps the looper until it is set.
        AtomicReference<JSONObject> result = new AtomicReference<>();
        EventBus.post(new InitDataTask(stored, new JSONObject(reply), result::set));
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aPatchEditsTheStoredResponse() throws Exception {
        String stored = "{\"flows\": [{\"flowId\": \"f1\"}], \"pushMode\": \"NONE\", \"initCacheTTL\": 60000}";
        // The operations apply in order. add appends f2 at index 1, replace sets pushMode, and
        // removing index 0 then drops f1, leaving only f2.
        String patch = "[{\"op\": \"add\", \"path\": \"/flows/-\", \"value\": {\"flowId\": \"f2\"}},"
                + " {\"op\": \"replace\", \"path\": \"/pushMode\", \"value\": \"ALL\"},"
                + " {\"op\": \"remove\", \"path\": \"/flows/0\"}]";
        JSONObject patched = run(stored, new JSONObject().put("data", new JSONObject().put("patchString", patch)).toString());
        assertEquals("[{\"flowId\":\"f2\"}]", patched.getJSONArray("flows").toString());
        assertEquals("ALL", patched.getString("pushMode"));
        InitData row = EngageHarness.onBackground(InitDataTask::loadInitData);
        assertEquals(patched.toString(), row.data);
        // updatedAt holds 60000, the initCacheTTL of the stored response.
        assertEquals(Long.valueOf(60000), row.updatedAt);
    }

    @Test
    public void aFullAnswerReplacesIt() throws Exception {
        JSONObject data = run("{\"flows\": []}", "{\"data\": {\"flows\": [{\"flowId\": \"f9\"}]}}");
        // The stored empty flow list is discarded, and the reply's f9 is returned and saved.
        assertEquals("f9", data.getJSONArray("flows").getJSONObject(0).getString("flowId"));
        assertEquals(data.toString(), EngageHarness.onBackground(InitDataTask::loadInitData).data);
    }
}
