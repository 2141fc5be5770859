package sdkcore;

import android.content.Context;
import android.database.Cursor;
import org.robolectric.RuntimeEnvironment;
import app.async.Job;
import app.sdk.SdkInstance;
import com.moengage.core.MoEngage;
import core.device.AnalyticsController;
import core.device.SdkInstanceRegistry;
import database.QueryParams;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import moengage.flutter.MoEFlutterInitializer;
import org.json.JSONObject;
import region.DataCenter;
import standin.sdkserver.SdkServer;

/** Starts the SDK the way the app does and reads what it stored. */
final class Sdk {
    static final String APP_ID = "TESTAPP01";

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

    /** The app's start: a builder handed to the Flutter initializer, which starts the default instance. */
    static SdkInstance start() throws InterruptedException {
        MoEFlutterInitializer.initialiseDefaultInstance(context(), new MoEngage.Builder(context(), APP_ID, DataCenter.DATA_CENTER_3));
        SdkInstance instance = SdkInstanceRegistry.getDefaultInstance();
        await(instance);
        return instance;
    }

    /** Waits until the instance's queued jobs have run. */
    static void await(SdkInstance instance) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        instance.getTaskManager().submit(new Job("TEST_WAIT", false, latch::countDown));
        if (!latch.await(10, TimeUnit.SECONDS)) throw new AssertionError("SDK jobs did not finish");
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
