package start;

import android.os.Looper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: Robolectric creates the Application from the manifest, then the console
 * starts the launcher Activity and reads lines from stdin, playing the Dart side and the device.
 * The clock follows real time between lines. Lines:
 * <pre>
 *   &lt;method&gt; &lt;json&gt;                 a call from Dart on MainActivity's channel
 *   {@literal @}&lt;channel&gt; &lt;method&gt; &lt;json&gt;      a call from Dart on any method channel
 *   message &lt;channel&gt; &lt;json&gt;     a plain message from Dart (a generated host API's call)
 *   invoke &lt;pkg.Class&gt;.&lt;method&gt; &lt;json array&gt;   a static call, as a Dart plugin would make it
 *   fcm &lt;json data&gt;               an FCM data message to the manifest's messaging service
 *   intent &lt;json extras&gt;          an intent with extras to MainActivity (a tap)
 *   tap &lt;notification id&gt; [tag]   taps a posted notification (the tag picks among several with the id)
 *   swipe &lt;notification id&gt; [tag] swipes a posted notification away
 *   click &lt;text&gt;                 a finger's tap on the view that shows the text on the top window (a dialog, else the activity)
 *   widget-update                  the home-screen widget's update broadcast
 *   widget-click &lt;view id&gt;         clicks a view of the home-screen widget
 *   js &lt;interface&gt; &lt;method&gt; &lt;json array&gt;   the chart page calling its JavaScript interface
 *   view &lt;viewType&gt; &lt;json params&gt;  Dart showing a platform view
 *   wait &lt;seconds&gt;                lets time pass (alarms that fall due go off)
 *   background                     Home: the app goes to the background (its top activity pauses and stops)
 *   foreground                     the app comes back (its top activity restarts and resumes)
 *   back                           the back button on the top activity (a finished one goes, the one under it comes back)
 * </pre>
 * Run it with build/start.sh, which is what the README names.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartConsole {
    private static final String END = new String("end of input");

    static {
        // The analytics SDK's server is the stand-in on this machine (empty data) unless one is given.
        if (System.getProperty("sdk.server.url") == null) {
            try {
                System.setProperty("sdk.server.url", standin.sdkserver.SdkServer.start(0, new JSONObject()).url());
            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    @Test
    public void run() throws Exception {
        Device device = new Device(System.out);
        device.start(null);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        long last = System.nanoTime();
        int views = 1;
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            device.settle();
            last = now;
            if (line == END) return;
            if (line == null || (line = line.trim()).isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                views = run(device, line, views);
                last = System.nanoTime();
            } catch (Exception e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("!! " + cause);
            }
        }
    }

    private static int run(Device device, String line, int views) throws Exception {
        String[] head = line.split("\\s+", 2);
        String rest = head.length > 1 ? head[1].trim() : "";
        switch (head[0]) {
            case "wait":
                device.waitFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
                return views;
            case "fcm":
                device.fcm(new JSONObject(rest));
                return views;
            case "intent":
                device.intent(new JSONObject(rest.isEmpty() ? "{}" : rest));
                return views;
            case "tap":
            case "swipe": {
                String[] parts = rest.split("\\s+", 2);
                if (head[0].equals("tap")) device.tapNotification(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : null);
                else device.swipeNotification(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : null);
                return views;
            }
            case "background":
                device.background();
                return views;
            case "foreground":
                device.foreground();
                return views;
            case "back":
                device.back();
                return views;
            case "click":
                device.click(rest);
                return views;
            case "widget-update":
                device.widgetUpdate();
                return views;
            case "widget-click":
                device.widgetClick(rest);
                return views;
            case "message": {
                String[] parts = rest.split("\\s+", 2);
                device.message(parts[0], json(parts.length > 1 ? parts[1] : ""));
                return views;
            }
            case "invoke": {
                String[] parts = rest.split("\\s+", 2);
                device.invoke(parts[0], new JSONArray(parts.length > 1 ? parts[1] : "[]"));
                return views;
            }
            case "js": {
                String[] parts = rest.split("\\s+", 3);
                device.js(parts[0], parts[1], new JSONArray(parts.length > 2 ? parts[2] : "[]"));
                return views;
            }
            case "view": {
                String[] parts = rest.split("\\s+", 2);
                device.view(parts[0], views, parts.length > 1 ? Device.fromJson(new JSONObject(parts[1])) : null);
                return views + 1;
            }
            default:
                if (head[0].startsWith("@")) {
                    String[] parts = rest.split("\\s+", 2);
                    device.call(head[0].substring(1), parts[0], json(parts.length > 1 ? parts[1] : ""));
                } else {
                    device.call(null, head[0], json(rest));
                }
                return views;
        }
    }

    private static Object json(String text) throws Exception {
        if (text.isEmpty()) return null;
        return Device.fromJson(new org.json.JSONTokener(text).nextValue());
    }
}
