package sdkcore;

import android.content.Context;
import android.database.Cursor;
import org.robolectric.RuntimeEnvironment;
import app.async.Job;
import app.sdk.SdkInstance;
import com.example.sbi_capital_securities.ChartApplication;
import com.example.sbi_capital_securities.R;
import core.device.AnalyticsController;
import core.device.SdkInstanceRegistry;
import database.QueryParams;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import standin.sdkserver.SdkServer;

/** Starts the SDK the way the app does and reads what it stored. */
final class Sdk {
    /** The app id the app's start gives its default instance. */
    static final String APP_ID = context().getString(R.string.moengage_app_id);

    private Sdk() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in with {@code data} and points the SDK at it. */
    static SdkServer server(String data) throws Exception {
        SdkServer server = SdkServer.start(0, new JSONObject(data));
        System.setProperty("sdk.server.url", server.url());
        return server;
    }

    /**
     * The program's start again, now that the setting points at the test's server: after the jobs
     * of the start Robolectric made, ChartApplication starts its default instance anew.
     */
    static SdkInstance start() throws Exception {
        await(SdkInstanceRegistry.getDefaultInstance());
        ((ChartApplication) context()).onCreate();
        SdkInstance instance = SdkInstanceRegistry.getDefaultInstance();
        await(instance);
        return instance;
    }

    /**
     * Waits until the instance's queued jobs have run, and the jobs they queued (the start queues the
     * in-app set-up), and those it runs at once on its pool (the syncs an identity change starts), so
     * that none of them outlives the test.
     */
    static void await(SdkInstance instance) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field(field(instance.getTaskManager(), "asyncHandler"), "unrestrictedExecutor");
        for (int round = 0; round < 3; round++) {
            CountDownLatch latch = new CountDownLatch(1);
            instance.getTaskManager().submit(new Job("TEST_WAIT", false, latch::countDown));
            if (!latch.await(20, TimeUnit.SECONDS)) throw new AssertionError("SDK jobs did not finish");
            for (long end = System.currentTimeMillis() + 20_000; pool.getActiveCount() > 0; Thread.sleep(10)) {
                if (System.currentTimeMillis() > end) throw new AssertionError("SDK jobs did not finish");
            }
        }
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The values of one column of a table of the instance's database. */
    static List<String> column(SdkInstance instance, String table, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = AnalyticsController.getStorageController(context(), instance).getDataAccessor()
                .getDbAdapter().query(table, new QueryParams(new String[] {column}, null, null, -1))) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }
}
