package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;

/**
 * Plays the phone and the Dart side for the app under Robolectric: starts the launcher Activity
 * named in the manifest, answers the engine's messages as the Dart side would, and does the
 * device's part (messages, intents, broadcasts, time). Everything it sees is printed.
 */
public class Device {
    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** The notifications shown, by id and tag, with their title and text. */
    private Map<String, String> shownNotifications = new LinkedHashMap<>();
    /** Dialogs and views on an activity's window printed as shown, by what they are (the window's own frame, there at its start, by null). */
    private final Map<Object, String> shown = new IdentityHashMap<>();
    /** The texts last printed for each of them. */
    private final Map<Object, String> shownTexts = new IdentityHashMap<>();
    /** Activities paused and stopped: covered by another one, or the app is in the background. */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private boolean inBackground;
    private final Map<WebView, String> pageCalls = new java.util.WeakHashMap<>();
    private ActivityController<? extends Activity> launcher;
    /** The intent the task was started with (its root's), as the launcher sends it. */
    private Intent root;
    private String mainChannel;

    public Device(PrintStream out) {
        this.out = out;
        DartExecutor.setDartSide(this::fromNative);
        // View animations run as on a device (Robolectric's stand-in can't animate a dialog's window).
        ShadowView.setUseRealViewAnimations(true);
    }

    /** Puts the device online, creates the manifest's content providers, then starts its launcher Activity through its lifecycle. */
    public Activity start(Intent intent) throws Exception {
        online();
        createProviders();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher Activity in the manifest");
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        if (intent != null) main.putExtras(intent);
        root = new Intent(main.setClassName(app, cls.getName()));
        launcher = Robolectric.buildActivity(cls, main).setup();
        activities.add(launcher);
        frame(launcher.get());
        mainChannel = (String) cls.getField("CHANNEL_NAME").get(null);
        out.println("started " + cls.getName());
        settle();
        return launcher.get();
    }

    /**
     * As a process start does before Application.onCreate returns (Robolectric creates none): the
     * androidx-startup provider attaches ProcessLifecycleOwner, whose events are printed. The JVM
     * keeps the startup's and the process lifecycle's state from an earlier start in it; they begin
     * afresh, as in a new process.
     */
    private void createProviders() throws Exception {
        set(AppInitializer.class, null, "sInstance", null);
        LifecycleOwner process = ProcessLifecycleOwner.get();
        set(process.getClass(), process, "startedCounter", 0);
        set(process.getClass(), process, "resumedCounter", 0);
        set(process.getClass(), process, "pauseSent", true);
        set(process.getClass(), process, "stopSent", true);
        process.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> out.println("process " + event));
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private static void set(Class<?> cls, Object target, String field, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * The network of a device that reaches the stand-ins: the active one connected, with internet and
     * validated (as work that needs a network, WorkManager's CONNECTED, asks).
     */
    private void online() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The launcher Activity shown: the topmost instance of its class, whose Dart side the console plays. */
    public Activity launcher() {
        return main().get();
    }

    private ActivityController<? extends Activity> main() {
        ActivityController<? extends Activity> main = launcher;
        for (ActivityController<? extends Activity> c : activities) if (c.get().getClass() == launcher.get().getClass()) main = c;
        return main;
    }

    private DartExecutor dart() {
        return ((FlutterFragmentActivity) launcher()).getFlutterEngine().getDartExecutor();
    }

    /** A method call from the Dart side; returns the printed reply, or null if none came. */
    public String call(String channel, String method, Object arguments) {
        String[] reply = {null};
        dart().dispatchMessageFromDart(channel == null ? mainChannel : channel,
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)), bytes -> {
                    if (bytes == null) {
                        reply[0] = "not implemented";
                    } else {
                        try {
                            reply[0] = "success " + toJson(StandardMethodCodec.INSTANCE.decodeEnvelope(bytes));
                        } catch (FlutterException e) {
                            reply[0] = "error " + e.code + " " + e.getMessage() + " " + toJson(e.details);
                        }
                    }
                    out.println("<- " + method + ": " + reply[0]);
                });
        settle();
        return reply[0];
    }

    /** A plain message from the Dart side (as generated host APIs send); returns the printed reply. */
    public String message(String channel, Object message) {
        String[] reply = {null};
        MessageCodec<Object> codec = codec(channel);
        dart().dispatchMessageFromDart(channel, codec.encodeMessage(message), bytes -> {
            reply[0] = bytes == null ? "no handler" : "reply " + toJson(codec.decodeMessage(bytes));
            out.println("<- " + channel + ": " + reply[0]);
        });
        settle();
        return reply[0];
    }

    /** The codec of a plain-message channel the native side made, else the standard one. */
    @SuppressWarnings("unchecked")
    private static MessageCodec<Object> codec(String channel) {
        return (MessageCodec<Object>) BasicMessageChannel.CODECS.getOrDefault(channel, StandardMessageCodec.INSTANCE);
    }

    /** A message the native side sends to Dart: printed as a method call or an event, or decoded with its channel's codec. */
    private void fromNative(String channel, ByteBuffer message, io.flutter.plugin.common.BinaryMessenger.BinaryReply reply) {
        Object shown;
        if (!(codec(channel) instanceof StandardMessageCodec)) {
            shown = "message " + toJson(codec(channel).decodeMessage(message.duplicate()));
        } else try {
            MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message.duplicate());
            shown = call.method + " " + toJson(call.arguments);
        } catch (RuntimeException notACall) {
            try {
                shown = "event " + toJson(StandardMethodCodec.INSTANCE.decodeEnvelope(message.duplicate()));
            } catch (RuntimeException notAnEnvelope) {
                shown = "message " + toJson(StandardMessageCodec.INSTANCE.decodeMessage(message.duplicate()));
            }
        }
        out.println("-> dart [" + channel + "] " + shown);
        reply.reply(null);
    }

    /** A static call as the Dart side's plugin would make; Context parameters get the plugin's Activity. */
    public Object invoke(String target, JSONArray args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> cls = Class.forName(target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                if (Activity.class.isAssignableFrom(types[i])) values[i] = launcher();
                else if (Context.class.isAssignableFrom(types[i])) values[i] = types[i].isInstance(launcher()) ? launcher() : app;
                else if (next < args.length()) values[i] = convert(args.get(next++), types[i]);
                else fits = false;
                if (values[i] == NO_FIT) fits = false;
            }
            if (!fits || next != args.length()) continue;
            Object result = m.invoke(null, values);
            out.println("<- " + name + ": " + toJson(result));
            settle();
            return result;
        }
        throw new NoSuchMethodException(target + " taking " + args);
    }

    private static final Object NO_FIT = new Object();

    private static Object convert(Object json, Class<?> type) {
        if (json == JSONObject.NULL) return type.isPrimitive() ? NO_FIT : null;
        if (type == JSONObject.class || type == JSONArray.class) return type.isInstance(json) ? json : NO_FIT;
        Object value = fromJson(json);
        if (type == int.class || type == Integer.class) return value instanceof Number ? ((Number) value).intValue() : NO_FIT;
        if (type == long.class || type == Long.class) return value instanceof Number ? ((Number) value).longValue() : NO_FIT;
        if (type == double.class || type == Double.class) return value instanceof Number ? ((Number) value).doubleValue() : NO_FIT;
        if (type == float.class || type == Float.class) return value instanceof Number ? ((Number) value).floatValue() : NO_FIT;
        if (type == boolean.class || type == Boolean.class) return value instanceof Boolean ? value : NO_FIT;
        return type.isInstance(value) ? value : NO_FIT;
    }

    /** An FCM data message handed to the messaging service that the manifest names. */
    public void fcm(JSONObject data) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(event, 0);
        Class<? extends Service> cls = Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class);
        Service service = Robolectric.buildService(cls).create().get();
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, String.valueOf(data.get(key)));
        }
        cls.getMethod("onMessageReceived", com.google.firebase.messaging.RemoteMessage.class)
                .invoke(service, new com.google.firebase.messaging.RemoteMessage(bundle));
        settle();
    }

    /** An intent with extras delivered to the running launcher Activity (a tap). */
    public void intent(JSONObject extras) {
        Intent intent = new Intent(app, launcher().getClass());
        putExtras(intent, extras);
        main().newIntent(intent);
        settle();
    }

    /** Taps a posted notification (the tag, when given, picks among those with the id): its content intent is delivered as the system would. */
    public void tapNotification(int id, String tag) throws Exception {
        StatusBarNotification posted = posted(id, tag);
        PendingIntent pending = posted.getNotification().contentIntent;
        if ((posted.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            app.getSystemService(NotificationManager.class).cancel(posted.getTag(), id);
        }
        deliver(shadowOf(pending).getSavedIntent(), pending.isActivity());
    }

    /** Swipes a posted notification away: it is removed and its delete intent, if it has one, is sent as the system would. */
    public void swipeNotification(int id, String tag) throws Exception {
        StatusBarNotification posted = posted(id, tag);
        app.getSystemService(NotificationManager.class).cancel(posted.getTag(), id);
        PendingIntent delete = posted.getNotification().deleteIntent;
        if (delete != null) deliver(shadowOf(delete).getSavedIntent(), delete.isActivity());
        settle();
    }

    private StatusBarNotification posted(int id, String tag) {
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (posted.getId() == id && (tag == null || tag.equals(posted.getTag()))) return posted;
        }
        throw new IllegalArgumentException("no notification " + id + (tag == null ? "" : " " + tag));
    }

    private void deliver(Intent intent, boolean toActivity) throws Exception {
        if (!toActivity) {
            app.sendBroadcast(intent);
        } else {
            launch(intent);
        }
        settle();
    }

    /**
     * An intent for an Activity, as Android decides it from the activity on top when it was started (a
     * trampoline that finished once it had started it among them): REORDER_TO_FRONT brings the topmost
     * instance of its class to the front with the intent (onNewIntent), as a singleTop activity on top
     * gets it; with NEW_TASK, an intent that matches the task's root intent brings the task to the
     * foreground as it was; else a new Activity starts.
     */
    private void launch(Intent intent) throws Exception {
        String cls = intent.getComponent().getClassName();
        ActivityController<? extends Activity> top = top(), reused = null;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> c : activities) if (!c.get().isFinishing() && c.get().getClass().getName().equals(cls)) reused = c;
        } else if (top != null && top.get().getClass().getName().equals(cls) && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            reused = top;
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && top != null && intent.filterEquals(root)) {
            inBackground = false;
            return;
        }
        if (reused == null) {
            startActivity(intent);
            return;
        }
        if (reused != top && !stopped.contains(top)) top.pause();
        activities.remove(reused);
        activities.add(reused);
        out.println("onNewIntent " + cls);
        reused.newIntent(intent);
        if (reused != top && stopped.add(top)) top.stop();
        inBackground = false;
    }

    /** Home: the activity on top is paused and stopped (those under it already are). */
    public void background() {
        ActivityController<? extends Activity> top = top();
        if (top != null && stopped.add(top)) top.pause().stop();
        inBackground = true;
        settle();
    }

    /** The app again: the activity on top restarts and resumes. */
    public void foreground() {
        inBackground = false;
        settle();
    }

    /** The back button: the activity on top handles it (as a rule it finishes, and the one under it comes back). */
    public void back() {
        top().get().onBackPressed();
        settle();
    }

    /** Sends the app widget providers of the manifest their update, for one new widget. */
    public void widgetUpdate() {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
            ComponentName provider = new ComponentName(app, receiver.activityInfo.name);
            int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(provider);
            if (ids.length == 0) {
                ids = new int[] {shadowOf(AppWidgetManager.getInstance(app)).createWidgets(
                        receiverClass(receiver), com.example.sbi_capital_securities.R.layout.activity_app_widget_provider, 1)[0]};
            }
            app.sendBroadcast(new Intent(update).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        }
        settle();
    }

    /** Clicks a view of the home-screen widget (after widget-update), named by its id, as the home screen does. */
    public void widgetClick(String viewName) {
        int viewId = app.getResources().getIdentifier(viewName, "id", app.getPackageName());
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
            for (int id : AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, receiver.activityInfo.name))) {
                View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(viewId);
                if (view == null) continue;
                view.performClick();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no widget view " + viewName);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.appwidget.AppWidgetProvider> receiverClass(ResolveInfo receiver) {
        try {
            return (Class<? extends android.appwidget.AppWidgetProvider>) Class.forName(receiver.activityInfo.name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a page's JavaScript interface on a WebView of a running Activity, as the page would. */
    public Object js(String iface, String method, JSONArray args) throws Exception {
        for (ActivityController<? extends Activity> c : activities) {
            Object bridge = findInterface(c.get().getWindow().getDecorView(), iface);
            if (bridge == null) continue;
            for (Method m : bridge.getClass().getMethods()) {
                if (!m.getName().equals(method) || m.getParameterCount() != args.length()) continue;
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                Object result = m.invoke(bridge, values);
                out.println("<- js " + method + ": " + toJson(result));
                settle();
                return result;
            }
        }
        throw new IllegalArgumentException("no JavaScript interface " + iface + "." + method);
    }

    private static Object findInterface(View view, String iface) {
        if (view instanceof WebView) {
            Object bridge = shadowOf((WebView) view).getJavascriptInterface(iface);
            if (bridge != null) return bridge;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Object bridge = findInterface(group.getChildAt(i), iface);
                if (bridge != null) return bridge;
            }
        }
        return null;
    }

    /** Creates a platform view as the engine does when Dart shows one. */
    public void view(String viewType, int id, Object params) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("id", id);
        args.put("viewType", viewType);
        ByteBuffer encoded = StandardMessageCodec.INSTANCE.encodeMessage(params);
        if (encoded != null) {
            byte[] bytes = new byte[encoded.remaining()];
            encoded.get(bytes);
            args.put("params", bytes);
        }
        if (String.valueOf(call("flutter/platform_views", "create", args)).startsWith("success")) {
            // Dart lays the view out in the Flutter view; here it goes on the launcher's content.
            launcher().addContentView(((FlutterFragmentActivity) launcher()).getFlutterEngine().getPlatformViewsController()
                    .getPlatformViewById(id).getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            settle();
        }
    }

    /** Lets time pass: the main looper runs what falls due. */
    public void waitFor(Duration duration) throws InterruptedException {
        // Real time passes too, so that the program's own threads (network, jobs) get on meanwhile;
        // the looper's clock (whole milliseconds) moves with the real time that passed, to the end.
        long start = System.nanoTime(), from = SystemClock.uptimeMillis();
        for (long passed = 0; passed < duration.toMillis(); ) {
            Thread.sleep(20);
            passed = Math.min((System.nanoTime() - start) / 1_000_000, duration.toMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(from + passed - SystemClock.uptimeMillis()));
            settle();
        }
    }

    /**
     * Runs what is due (the looper, then the alarms whose time has come), then prints notifications
     * posted, starts activities started, destroys finished ones (the one under the top one comes back)
     * and prints the dialogs and views that came on an activity's window, or whose texts changed (a
     * dialog goes with its activity).
     */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Map<String, String> notifications = new LinkedHashMap<>();
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            android.app.Notification n = posted.getNotification();
            String name = posted.getId() + (posted.getTag() == null ? "" : " " + posted.getTag());
            String text = n.extras.get("android.title") + " | " + n.extras.get("android.text");
            notifications.put(name, text);
            if (!text.equals(shownNotifications.get(name))) {
                out.println("notification " + name + " [" + n.getChannelId() + "] " + text);
            }
        }
        for (String name : shownNotifications.keySet()) {
            if (!notifications.containsKey(name)) out.println("notification " + name + " gone");
        }
        shownNotifications = notifications;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            out.println("activity started " + started);
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                try {
                    launch(started);
                } catch (Exception e) {
                    out.println("could not start " + started.getComponent().getClassName() + ": " + e);
                }
            }
        }
        for (ActivityController<? extends Activity> finished : new ArrayList<>(activities)) {
            if (!finished.get().isFinishing()) continue;
            activities.remove(finished);
            if (stopped.remove(finished)) finished.destroy();
            else finished.pause().stop().destroy();
        }
        ActivityController<? extends Activity> top = top();
        if (top != null && !inBackground && stopped.remove(top)) top.restart().resume().postResume();
        for (Iterator<Map.Entry<Object, String>> it = shown.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Object, String> e = it.next();
            String name = e.getValue();
            if (e.getKey() instanceof Dialog ? !showing((Dialog) e.getKey()) : !((View) e.getKey()).isAttachedToWindow()) {
                shownTexts.remove(e.getKey());
                it.remove();
                if (name != null) out.println("gone from " + name);
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!showing(dialog)) continue;
            View decor = dialog.getWindow().getDecorView();
            String texts = texts(decor);
            if (texts.equals(shownTexts.put(dialog, texts))) continue;
            shown.putIfAbsent(dialog, activityOf(dialog.getContext()) + ": " + dialog.getClass().getName());
            out.println("shown on " + shown.get(dialog) + " (dialog " + decor.getWidth() + "x" + decor.getHeight() + ")" + texts);
        }
        for (ActivityController<? extends Activity> c : activities) {
            for (View view : decorChildren(c.get())) {
                if (shown.containsKey(view) && shown.get(view) == null) continue;
                String texts = texts(view);
                if (texts.equals(shownTexts.put(view, texts))) continue;
                shown.putIfAbsent(view, c.get().getClass().getSimpleName() + ": " + view.getClass().getName());
                out.println("shown on " + shown.get(view) + texts);
            }
            printPageCalls(c.get().getWindow().getDecorView());
        }
    }

    /** A dialog shows while it is showing and its activity (if any) is not destroyed. */
    private static boolean showing(Dialog dialog) {
        Activity activity = activity(dialog.getContext());
        return dialog.isShowing() && (activity == null || !activity.isDestroyed());
    }

    /** The texts a view and those in it show, each quoted. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append(" \"").append(((TextView) view).getText()).append('"');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** The view on the top window that shows this text, or null: the window's views are searched in order, the last one found wins (the one drawn on top). */
    private static View showing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inChild = showing(((ViewGroup) view).getChildAt(i), text);
            if (inChild != null) found = inChild;
        }
        return found;
    }

    /**
     * A finger's tap on the view that shows this text on the top window (the last dialog showing on
     * the top activity, else that activity's own window): a touch down and up at its middle, handed
     * to the window as the screen hands it on.
     */
    public void click(String text) {
        Activity activity = top().get();
        View window = activity.getWindow().getDecorView();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (showing(dialog) && activity(dialog.getContext()) == activity) window = dialog.getWindow().getDecorView();
        }
        View view = showing(window, text);
        if (view == null) throw new IllegalArgumentException("nothing on the top window shows \"" + text + "\"");
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The script native code last ran on each page, when it is a new one (the chart page's live data among them). */
    private void printPageCalls(View view) {
        if (view instanceof WebView) {
            String script = shadowOf((WebView) view).getLastEvaluatedJavascript();
            if (script != null && !script.equals(pageCalls.put((WebView) view, script))) out.println("page <- " + script);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printPageCalls(((ViewGroup) view).getChildAt(i));
        }
    }

    private ActivityController<? extends Activity> top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    private static List<View> decorChildren(Activity activity) {
        List<View> children = new ArrayList<>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) children.add(decor.getChildAt(i));
        ViewGroup content = decor.findViewById(android.R.id.content);
        for (int i = 0; content != null && i < content.getChildCount(); i++) children.add(content.getChildAt(i));
        return children;
    }

    private static String activityOf(Context context) {
        Activity activity = activity(context);
        return activity == null ? "no activity" : activity.getClass().getSimpleName();
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The window's own frame, there at an activity's start: not printed as shown. */
    private void frame(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) shown.put(decor.getChildAt(i), null);
    }

    /** A new activity covers the one on top: that one is paused, and stopped once the new one shows. */
    private void startActivity(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> covered = top();
        if (covered != null && !stopped.contains(covered)) covered.pause();
        ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent).setup();
        activities.add(started);
        frame(started.get());
        if (covered != null && stopped.add(covered)) covered.stop();
        inBackground = false;
    }

    private static void putExtras(Intent intent, JSONObject extras) {
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.opt(key);
            if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Long) intent.putExtra(key, (Long) value);
            else if (value instanceof Number) intent.putExtra(key, ((Number) value).doubleValue());
            else intent.putExtra(key, String.valueOf(value));
        }
    }

    /** JSON values as the standard codec carries them: maps, lists, strings, numbers, booleans. */
    public static Object fromJson(Object json) {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject o = (JSONObject) json;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(o.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray a = (JSONArray) json;
            for (int i = 0; i < a.length(); i++) list.add(fromJson(a.opt(i)));
            return list;
        }
        return json;
    }

    public static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? String.valueOf(value) : wrapped.toString();
    }
}
