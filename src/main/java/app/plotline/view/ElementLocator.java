/*
 * Finds elements inside a WebView page by injecting JavaScript and receiving the results through a
 * bridge object registered under the name PlotlineNative. A request stores its callback under a
 * random id, loads a script that embeds that id, and the script calls back a JsBridge method with
 * the id and a JSON string. That method then looks up, invokes and removes the callback. attach
 * must run first, because it sets the shared webView the requests post to and exposes the bridge
 * the scripts call. Elements are matched by page hostname plus DOM id, and only elements fully
 * inside the viewport count.
 */
package app.plotline.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.trigger2.PlotlineSdk;
import app.video.FlowInfo;
import app.video.ViewUtils;

public class ElementLocator {
    public static ElementLocator instance = null;
    static final long REPLY_TIMEOUT_MS = 10000;

    public WebView webView;
    public boolean enabled = false;
    public String screenKey = "";

    /**
     * Requests awaiting a reply from the page, keyed by the id embedded in the injected script.
     * Each bridge method removes its entry after handling it, so one reply serves one request. An
     * entry still unanswered after REPLY_TIMEOUT_MS is dropped, as a script that runs before the
     * bridge is exposed, or during navigation, never replies.
     */
    public Map<String, ElementCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<>());

    /**
     * Returns a decimal string between 0 and 9999999, so it contains only digits and can be pasted
     * into the script unquoted.
     */
    public static String randomId() {
        SecureRandom random = new SecureRandom();
        int number = random.nextInt(10000000);
        return String.valueOf(number);
    }

    /**
     * Replies arrive through JsBridge.allElements, which passes every visible element as a JSON
     * array to onAllElements. The script is loaded from a task posted to the WebView, because
     * loadUrl must run on that view's thread.
     */
    public static void requestAllElements(ElementCallback callback) {
        String id = randomId();
        // With more than 10 requests still waiting, the call returns without storing or ever
        // invoking the callback. For example, while 11 are pending, a 12th request gets no reply
        // at all.
        if (getInstance().pendingCallbacks.size() > 10) return;
        getInstance().pendingCallbacks.put(id, callback);
        // The two-argument remove drops the entry only while the id still maps to this same
        // callback, so an entry already answered and removed is left alone.
        new Handler(Looper.getMainLooper()).postDelayed(() -> getInstance().pendingCallbacks.remove(id, callback), REPLY_TIMEOUT_MS);
        getInstance().webView.post(new Runnable() {
            @Override
            public void run() {
                // isHidden rejects elements with no offsetParent, a zero width or height, no id,
                // or any edge outside the viewport, allowing one extra pixel on the right and
                // bottom. Each kept element is reported with the page hostname, its id and its
                // rounded rectangle in page coordinates.
                final String js =
                        "javascript:(function() { " +
                                "var url = new URL(window.location.href);" +
                                "var hostname = url.hostname;" +
                                "var elements = document.getElementsByTagName('*');" +
                                "function isHidden(el) {" +
                                "var rect = el.getBoundingClientRect(); return (el.offsetParent === null || rect.width == 0 || rect.height == 0 || !el.id || rect.top < 0 || rect.left < 0 || rect.bottom > (window.innerHeight || document.documentElement.clientHeight) + 1 || rect.right > (window.innerWidth || document.documentElement.clientWidth) + 1)" +
                                "};" +
                                "var elementsArray = [];" +
                                "for (var i = 0; i < elements.length; i++) {" +
                                "var element = elements[i];" +
                                "var rect = element.getBoundingClientRect();" +
                                "var elementObject = {" +
                                "    'clientFragmentId':  hostname," +
                                "    'clientElementId': element.id," +
                                "    'position': {" +
                                "        'x': Math.round(rect.left)," +
                                "        'y': Math.round(rect.top)," +
                                "        'width': Math.round(rect.width)," +
                                "        'height': Math.round(rect.height)," +
                                "     }" +
                                "};" +
                                "if (!isHidden(element)) elementsArray.push(elementObject);" +
                                "}" +
                                "window.PlotlineNative.allElements(" +
                                id +
                                ", JSON.stringify(elementsArray));" +
                                "})()";
                getInstance().webView.loadUrl(js);
            }
        });
    }

    /**
     * Looks up one element by DOM id, replying an empty string when the page hostname differs from
     * the given one or the element is missing or hidden; viewPosition turns that empty string into
     * onPosition(null). Hostname and id are embedded through JSONObject.quote, so they become
     * valid JavaScript string literals.
     */
    public static void requestViewPosition(String hostname, String elementId, final ElementCallback callback) {
        String id = randomId();
        if (getInstance().pendingCallbacks.size() > 10) return;
        getInstance().pendingCallbacks.put(id, callback);
        new Handler(Looper.getMainLooper()).postDelayed(() -> getInstance().pendingCallbacks.remove(id, callback), REPLY_TIMEOUT_MS);
        getInstance().webView.post(new Runnable() {
            @Override
            public void run() {
                final String js =
                        "javascript:(function() { " +
                                "var url = new URL(window.location.href);" +
                                "var hostname = url.hostname;" +
                                "function isHidden(el) {var rect = el.getBoundingClientRect(); return (el.offsetParent === null || rect.width == 0 || rect.height == 0 || !el.id || rect.top < 0 || rect.left < 0 || rect.bottom > (window.innerHeight || document.documentElement.clientHeight) + 1 || rect.right > (window.innerWidth || document.documentElement.clientWidth) + 1)};" +
                                "if (hostname !== " + JSONObject.quote(hostname) + ") {" +
                                "window.PlotlineNative.viewPosition('" + id + "', \"\"); return;" +
                                "}" +
                                "var element = document.getElementById(" + JSONObject.quote(elementId) + ");" +
                                "if (!element || isHidden(element)) {" +
                                "window.PlotlineNative.viewPosition('" + id + "', \"\"); return;" +
                                "}" +
                                "var rect = element.getBoundingClientRect();" +
                                "var position = {" +
                                "        'x': Math.round(rect.left)," +
                                "        'y': Math.round(rect.top)," +
                                "        'width': Math.round(rect.width)," +
                                "        'height': Math.round(rect.height)," +
                                "};" +
                                "window.PlotlineNative.viewPosition(" +
                                id +
                                ", JSON.stringify(position));" +
                                "})()";
                getInstance().webView.loadUrl(js);
            }
        });
    }

    /**
     * Replies with only those search objects whose clientFragmentId equals the page hostname and
     * whose clientElementId names a visible element. The objects are returned as they were sent,
     * and areViewsPresentJS rebuilds them into FlowInfo instances.
     */
    public static void requestElementsPresent(final List<FlowInfo> elementSearchObjects, final ElementCallback callback) {
        String id = randomId();
        if (getInstance().pendingCallbacks.size() > 10) return;
        getInstance().pendingCallbacks.put(id, callback);
        new Handler(Looper.getMainLooper()).postDelayed(() -> getInstance().pendingCallbacks.remove(id, callback), REPLY_TIMEOUT_MS);
        // The list is serialized on the calling thread, before the post, and pasted into the
        // script as a JavaScript array literal.
        final JSONArray elementSearchObjectsJson = new JSONArray();
        for (FlowInfo elementSearchObject : elementSearchObjects) {
            elementSearchObjectsJson.put(elementSearchObject.toJson());
        }
        getInstance().webView.post(new Runnable() {
            @Override
            public void run() {
                final String js =
                        "javascript:(function() { " +
                                "function isHidden(el) {var rect = el.getBoundingClientRect(); return (el.offsetParent === null || rect.width == 0 || rect.height == 0 || !el.id || rect.top < 0 || rect.left < 0 || rect.bottom > (window.innerHeight || document.documentElement.clientHeight) + 1 || rect.right > (window.innerWidth || document.documentElement.clientWidth) + 1)" +
                                "};" +

                                "var url = new URL(window.location.href);" +
                                "var hostname = url.hostname;" +

                                "var elementSearchObjects = " + elementSearchObjectsJson.toString() + ";" +
                                "var elementSearchObjectsPresent = [];" +
                                "for (let i = 0; i < elementSearchObjects.length; i++) {" +
                                "   var searchObj = elementSearchObjects[i];" +
                                "   if (searchObj.clientFragmentId !== hostname) continue;" +
                                "   var element = document.getElementById(searchObj.clientElementId);" +
                                "   if (!element || isHidden(element)) continue;" +
                                "       elementSearchObjectsPresent.push(searchObj);" +
                                "} " +

                                "window.PlotlineNative.areViewsPresentJS(" +
                                id +
                                ", JSON.stringify(elementSearchObjectsPresent));" +
                                "})()";
                getInstance().webView.loadUrl(js);
            }
        });
    }

    // Receives the results of the scripts injected into the WebView.
    public class JsBridge {
        public Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void track(String eventName) {
            PlotlineSdk.showScreen(eventName);
        }

        @JavascriptInterface
        public void track(String eventName, String json) {
            // Malformed JSON from the page is logged and the event is dropped.
            try {
                PlotlineSdk.showScreenWithData(eventName, new JSONObject(json));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }

        @JavascriptInterface
        public void identify(String data) {
            try {
                PlotlineSdk.sendJsonEvent(new JSONObject(data));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }

        @JavascriptInterface
        public void logMessage(final String args) {
            Log.d("Plotline", args);
        }

        @JavascriptInterface
        public boolean isPlotlineVisible() {
            return PlotlineSdk.getInstance().isSdkEnabled();
        }

        @JavascriptInterface
        public void allElements(String id, String data) {
            try {
                JSONArray elements = new JSONArray(data);
                if (pendingCallbacks.containsKey(id) && pendingCallbacks.get(id) != null) {
                    pendingCallbacks.get(id).onAllElements(elements);
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            if (pendingCallbacks.containsKey(id)) pendingCallbacks.remove(id);
        }

        @JavascriptInterface
        public void viewPosition(String id, final String positionJson) {
            // Unlike the other replies, the position callback is posted to the main thread, so
            // callers may touch views inside onPosition.
            final Handler handler = new Handler(Looper.getMainLooper());
            if (pendingCallbacks.containsKey(id) && pendingCallbacks.get(id) != null) {
                final ElementCallback callback = pendingCallbacks.get(id);
                handler.post(() -> {
                    // Both the empty string and a parse failure give onPosition(null), so callers
                    // see one not-found signal.
                    if (!positionJson.equals("")) {
                        try {
                            JSONObject position = new JSONObject(positionJson);
                            int x = (int) ViewUtils.dpToPx(position.getInt("x"));
                            int y = (int) ViewUtils.dpToPx(position.getInt("y"));
                            // RectF takes edges rather than sizes, so right and bottom are the
                            // scaled width and height added to the scaled left and top.
                            int width = (int) ViewUtils.dpToPx(position.getInt("width")) + x;
                            int height = (int) ViewUtils.dpToPx(position.getInt("height")) + y;
                            callback.onPosition(new RectF(x, y, width, height));
                        } catch (JSONException e) {
                            DebugLog.logException(e);
                            callback.onPosition(null);
                        }
                    } else {
                        callback.onPosition(null);
                    }
                });
            }
            // The callback was already read into a local before the post, so removing the entry
            // here does not stop the posted delivery.
            if (pendingCallbacks.containsKey(id)) pendingCallbacks.remove(id);
        }

        @JavascriptInterface
        public void areViewsPresentJS(String id, String elementsPresentJson) {
            final List<FlowInfo> elementSearchObjectsPresent = new ArrayList<>();
            try {
                JSONArray elementSearchObjectsPresentJson = new JSONArray(elementsPresentJson);
                for (int i = 0; i < elementSearchObjectsPresentJson.length(); i++) {
                    elementSearchObjectsPresent.add(new FlowInfo(elementSearchObjectsPresentJson.getJSONObject(i)));
                }

                if (pendingCallbacks.containsKey(id) && pendingCallbacks.get(id) != null) {
                    pendingCallbacks.get(id).onElementsPresent(elementSearchObjectsPresent);
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            if (pendingCallbacks.containsKey(id)) pendingCallbacks.remove(id);
        }
    }

    /**
     * Creates the shared instance lazily on first call; every static request method goes through
     * it.
     */
    public static ElementLocator getInstance() {
        if (instance == null) instance = new ElementLocator();

        return instance;
    }

    /**
     * True only after attach has enabled the locator and the SDK's current screen equals the key
     * built from the bound activity.
     */
    public static boolean isCurrentScreen() {
        return getInstance().getEnabled() && getInstance().screenKey.equals(PlotlineSdk.getInstance().getCurrentScreen());
    }

    /**
     * Walks the ContextWrapper chain through base contexts until it reaches an Activity, returning
     * null if the chain ends first.
     */
    public final Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The bridge is registered under PlotlineNative, the name every injected script calls; the
     * page must load again before the name is visible to its scripts.
     */
    public void attach(WebView webView, Activity activity) {
        getInstance().bindWebView(webView, activity);
        getInstance().setEnabled(true);
        getInstance().webView.addJavascriptInterface(new JsBridge(webView.getContext()), "PlotlineNative");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The screen key has the form a: followed by the activity's local class name, which
     * isCurrentScreen compares with the SDK's current screen.
     */
    public void bindWebView(WebView webView, Activity activity) {
        this.webView = webView;
        if (activity == null) {
            activity = findActivity(webView);
        }
        this.screenKey = "a:" + activity.getLocalClassName();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public interface ElementCallback {
        void onElementsPresent(List<FlowInfo> elementSearchObjectsPresent);

        void onAllElements(JSONArray elements);

        void onPosition(RectF position);
    }
}
