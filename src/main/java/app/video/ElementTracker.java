/*
 * Decides whether target elements are present on the current screen, locates their rectangles and
 * captures screenshots of the activity or of a native dialog. The default element provider first
 * looks for a native view through FlowManager.getElementInActivity. Failing that, it uses bounds
 * cached in the PlotlineSdk singleton, keyed by (current screen, element id). When ElementLocator
 * reports the current screen, it also queries the web layer and merges those results before
 * answering. Both providers live in a lazily created singleton and can be replaced through the
 * install methods, and every result reaches callers through callbacks.
 */
package app.video;

import app.engagement.ElementSelector;
import app.engagement.RectPair;
import app.engagement.TimedBounds;
import app.plotline.view.DebugLog;
import app.plotline.view.ElementLocator;
import app.screenshot.ScreenshotTask;
import app.trigger2.FlowManager;
import app.trigger2.PlotlineSdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementTracker {
    /**
     * Default provider; it keeps no fields of its own and reads cached bounds from the shared
     * singleton on each call.
     */
    public AdProvider elementProvider = new AdProvider() {
        @Override
        public void requestAds(Activity activity, final List<FlowInfo> flows, final ItemsCallback callback) {
            // Holds the flows whose element was found; native checks fill it first and web results
            // are appended later, so it is captured by the callback below.
            final List<FlowInfo> foundELements = new ArrayList<>();
            // An empty request answers at once with an empty list and never contacts
            // ElementLocator.
            if(flows.size() == 0) {
                callback.onItems(foundELements);
                return;
            }
            for(FlowInfo flow: flows) {
                String clientFragmentId = flow.clientFragmentId;
                String clientElementId = flow.clientElementId;
                JSONArray marginFilter = flow.marginFilter;
                ElementSelector selector = flow.elementPosition;

                // Native checks run synchronously for every flow, in input order, before any web
                // query.
                if(isElementVisible(activity,clientFragmentId,clientElementId,marginFilter, selector))
                    foundELements.add(flow);
            }


            // When ElementLocator reports the current screen, the callback waits for the web
            // answer and receives native matches followed by web matches; otherwise it fires right
            // away with native matches only.
            if(ElementLocator.isCurrentScreen()) {
                DebugLog.logMessage("Checking for elements in WebView");

                ElementLocator.requestElementsPresent(flows, new ElementLocator.ElementCallback() {
                    @Override
                    public void onElementsPresent(List<FlowInfo> items) {
                        DebugLog.logMessage("Found elements in Webview:" + items.size());
                        foundELements.addAll(items);
                        callback.onItems(foundELements);
                    }

                    @Override
                    public void onAllElements(JSONArray elements) {

                    }

                    @Override
                    public void onPosition(RectF position) {

                    }
                });
            } else {
                callback.onItems(foundELements);
            }
        }

        // Returns true when the element is a laid-out native view that passes the visibility and
        // margin checks, or, when no view exists, when cached bounds for (current screen, element
        // id) qualify. Any exception thrown by the checks is logged and yields false.
        public boolean isElementVisible(Activity activity, String clientFragmentId, String clientElementId, JSONArray marginFilter, ElementSelector selector) {

            View targetView = FlowManager.getElementInActivity(activity, clientFragmentId, clientElementId, selector);

            if (targetView == null) {
                // The fallback looks up a Pair of the current screen name and the element id; the
                // cached label must also equal the requested fragment id.
                if (PlotlineSdk.getInstance().getElementBounds().containsKey(new Pair(PlotlineSdk.getInstance().getCurrentScreen(), clientElementId))) {
                    TimedBounds item = PlotlineSdk.getInstance().getElementBounds().get(new Pair(PlotlineSdk.getInstance().getCurrentScreen(), clientElementId));
                    // Cached bounds count only once their timestamp is more than 500 ms in the
                    // past: bounds stored at t=1000 fail a check at t=1400 and pass one at t=1600,
                    // provided the rect also passes the margin filter.
                    if (item.timestamp < System.currentTimeMillis() - 500 && ViewUtils.isRectWithinBounds(activity, item.bounds, marginFilter) && util.ViewUtils.stringsEqual(clientFragmentId, item.label)) 
                        return true;
                }

                return false;
            }

            try {
                // Starts true, so when auto-dismiss is off the accessibility state is not read and
                // only the margin and size checks apply.
                boolean isElementVisible = true;

                if (PlotlineSdk.getInstance().isAutoDismiss()) {
                    // Get the AccessibilityNodeInfo for the view
                    AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo.obtain();
                    // Fills the node from the view so that isVisibleToUser reflects the view's
                    // current on-screen state; the node is recycled right after the read.
                    targetView.onInitializeAccessibilityNodeInfo(nodeInfo);

                    isElementVisible = nodeInfo.isVisibleToUser();
                    // Recycle the AccessibilityNodeInfo object
                    nodeInfo.recycle();

                }

                DebugLog.logMessage("Element Visibility for elementID " + clientElementId + " is " + isElementVisible);
                // The margin filter applies only when it is present and the view already counts as
                // visible; the view's screen rect and window rect are combined with zero padding.
                if (isElementVisible && marginFilter != null && !ViewUtils.isRectWithinBounds(activity, new RectPair(ViewUtils.getViewRectOnScreen(targetView), ViewUtils.getViewRectInWindow(targetView)).paddedRect(0, 0), marginFilter)) {
                    DebugLog.logMessage("Element going out of screen with elementID " + clientElementId);
                    return false;
                }
                // A view with zero width or height counts as absent even when it is otherwise
                // visible, so a 0x48 view returns false.
                return targetView.getWidth() != 0 && targetView.getHeight() != 0 && isElementVisible;
            } catch (Exception e) {
                DebugLog.logException(e);

            }

            return false;


        }

        @Override
        public View createAdView(Activity activity, String clientFragmentId, String clientElementId, ElementSelector elementPosition) {
            // Returns the native view only; there is no cached-bounds or web fallback here, so
            // callers can receive null.
            return FlowManager.getElementInActivity(activity, clientFragmentId, clientElementId, elementPosition);
        }

        @Override
        public void registerJsonCallback(Activity activity, JsonCallback callback) {
            // Extends the element JSON gathered by ScreenshotTask with entries built from the
            // cached bounds before handing it on.
            ScreenshotTask.getAllElements(activity, json -> {
                // Add widget positions
                try {
                    Map<Pair<String, String>, TimedBounds> elements = PlotlineSdk.getInstance().getElementBounds();
                    for (Pair<String, String> k : elements.keySet()) {
                        TimedBounds bounds = elements.get(k);
                        // Only entries for the current screen whose rect lies within the activity
                        // bounds, with no margin filter, are appended; unlike the visibility
                        // check, no age limit applies.
                        if (bounds != null && k.first.equals(PlotlineSdk.getInstance().getCurrentScreen()) && ViewUtils.isRectWithinBounds(activity, bounds.bounds, null)) {
                            JSONObject obj = new JSONObject();
                            obj.put("clientElementId", k.second);
                            obj.put("clientFragmentId", bounds.label);
                            obj.put("isWidget", PlotlineSdk.getInstance().getWidgetIds().contains(k.second));
                            JSONObject pos = new JSONObject();
                            // Coordinates are truncated to ints, so a left of 10.7 is reported as
                            // 10 and a width of 99.9 as 99.
                            pos.put("x", (int) bounds.bounds.left);
                            pos.put("y", (int) bounds.bounds.top);
                            pos.put("width", (int) bounds.bounds.width());
                            pos.put("height", (int) bounds.bounds.height());
                            obj.put("position", pos);
                            DebugLog.logMessage("Adding position for " + obj);
                            json.put(obj);

                        }
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                // Runs after the try block, so the callback fires even when building an entry
                // fails, carrying whatever entries were appended before the failure.
                callback.onJsonReceived(json);
            });
        }

        // Answers with the element's rect pair, or with null when the element cannot be located or
        // is not visible to the user. It tries the native view first, then the cached bounds, then
        // the web layer.
        @Override
        public void showInterstitial(Activity activity, String clientFragmentId, String clientElementId, ElementSelector elementPosition, ResponseCallback callback) {
            View targetView = FlowManager.getElementInActivity(activity, clientFragmentId, clientElementId, elementPosition);

            if (targetView == null) {
                if (PlotlineSdk.getInstance().getElementBounds().containsKey(new Pair(PlotlineSdk.getInstance().getCurrentScreen(), clientElementId))) {
                    TimedBounds widget = PlotlineSdk.getInstance().getElementBounds().get(new Pair(PlotlineSdk.getInstance().getCurrentScreen(), clientElementId));
                    // Cached bounds need the same 500 ms age and fragment-label match as in
                    // isElementVisible, but no on-screen bounds check.
                    if (widget != null && widget.timestamp < System.currentTimeMillis() - 500 && util.ViewUtils.stringsEqual(clientFragmentId, widget.label)) {
                        // Cached bounds hold a single rect, so it fills both slots of the pair.
                        RectPair result = new RectPair(widget.bounds, widget.bounds);
                        callback.onResponse(result);
                        return;
                    }
                }

                if (ElementLocator.isCurrentScreen()) {
                    DebugLog.logMessage("Search all elements in WebView");
                    ElementLocator.requestViewPosition(clientFragmentId, clientElementId, new ElementLocator.ElementCallback() {

                        @Override
                        public void onElementsPresent(List<FlowInfo> items) {

                        }

                        @Override
                        public void onAllElements(JSONArray elements) {

                        }

                        @Override
                        public void onPosition(RectF position) {
                            if (position == null) {
                                callback.onResponse(null);
                                return;
                            }

                            // The web layer reports positions relative to the WebView, so the
                            // WebView's window offset is added: an element at (10, 50, 110, 150)
                            // in a WebView whose window rect starts at (0, 200) becomes (10, 250,
                            // 110, 350).
                            RectF rect = ViewUtils.getViewRectInWindow(ElementLocator.getInstance().webView);
                            RectF elementRect = new RectF(position.left + rect.left, position.top + rect.top, position.right + rect.left, position.bottom + rect.top);

                            RectPair result = new RectPair(elementRect, elementRect);

                            callback.onResponse(result);
                        }
                    });

                } else {
                    callback.onResponse(null);
                }

                // Returns whichever fallback answered, so the code below runs only with a non-null
                // view.
                return;
            }

            // Posted to the view's message queue, so visibility is read on the main thread after
            // work already queued there, and the callback fires from that posted task.
            targetView.post(() -> {
                // Starts false so that a failure while reading the accessibility state answers
                // null rather than a rect.
                boolean isElementVisible = false;
                try {
                    AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo.obtain();
                    targetView.onInitializeAccessibilityNodeInfo(nodeInfo);

                    isElementVisible = nodeInfo.isVisibleToUser();

                    // Recycle the AccessibilityNodeInfo object
                    nodeInfo.recycle();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }

                if (isElementVisible) {
                    RectPair p = new RectPair(ViewUtils.getViewRectOnScreen(targetView), ViewUtils.getViewRectInWindow(targetView));

                    callback.onResponse(p);
                } else {
                    callback.onResponse(null);
                }
            });

        }

    };

    /**
     * Default screenshot provider, replaceable through setScreenshotProvider.
     */
    public ScreenshotProvider screenshotProvider = new ScreenshotProvider() {

        @Override
        public void capture(Activity host, ScreenshotCallback callback) {
            // When a native dialog fragment with content is showing, its window is captured
            // instead of the activity's window.
            final DialogFragment fragment = getNativeFragment();

            View rootView = host.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();

            // PixelCopy needs API 26, so older devices copy the drawing cache and call back
            // synchronously, before capture returns.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                rootView.setDrawingCacheEnabled(true);
                // The cached bitmap is copied before the cache is disabled, since disabling it may
                // release that bitmap.
                Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);
                callback.onCaptured(bitmap);
                return;
            }

            final Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);

            int[] locationOfViewInWindow = new int[2];
            // The root view's position in the window becomes the source rect's origin; a root at
            // (0, 0) sized 1080x2400 copies Rect(0, 0, 1080, 2400) into a bitmap of the same size.
            rootView.getLocationInWindow(locationOfViewInWindow);

            Window activityWindow = host.getWindow();
            Window dialogWindow = null;
            // The dialog window is used only when the fragment has a dialog, the dialog has a
            // window, and util.ViewUtils.fragmentHasContent accepts the fragment.
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().getWindow() != null && util.ViewUtils.fragmentHasContent(fragment)) {
                dialogWindow = fragment.getDialog().getWindow();
            }

            Window windowToUse = dialogWindow != null ? dialogWindow : activityWindow;

            try {
                PixelCopy.request(windowToUse, new Rect(locationOfViewInWindow[0], locationOfViewInWindow[1], locationOfViewInWindow[0] + rootView.getWidth(),
                        locationOfViewInWindow[1] + rootView.getHeight()), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    // Runs on the main thread because of the main-looper handler; any result other
                    // than SUCCESS answers null, so callers must handle a missing bitmap.
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        if (copyResult == PixelCopy.SUCCESS) {
                            callback.onCaptured(bitmap);
                        } else {
                            callback.onCaptured(null);
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
            } catch (Exception e) {
                // If the request throws, the callback gets null.
                DebugLog.logException(e);
                callback.onCaptured(null);
            }

        }
    };

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static ElementTracker instance;

    public void setScreenshotProvider(ScreenshotProvider screenshotProvider) {
        this.screenshotProvider = screenshotProvider;
    }

    public void setElementProvider(AdProvider provider){
        this.elementProvider = provider;
    }

    /**
     * Converts the platform navigation bar height from pixels to dp, truncating the result, or
     * returns 0 when the dimension is not found. For example, 126 px at density 3.0 gives 42.
     */
    public static int getNavigationBarHeight( Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return (int) (resources.getDimensionPixelSize(resourceId) / resources.getDisplayMetrics().density);
        }
        return 0;
    }

    /**
     * Searches for a dialog only when getLocale2() equals "NATIVE"; any other value, including
     * null, returns null.
     */
    public static DialogFragment getNativeFragment() {
        try {
            if (PlotlineSdk.getInstance().getLocale2() == null || !PlotlineSdk.getInstance().getLocale2().equals("NATIVE")) {
                return null;
            }

            // Each active fragment's subtree is searched in turn, and the first dialog found whose
            // view is a ViewGroup wins. If a subtree's first dialog fails that test, the search
            // moves on to the next active fragment.
            for (Fragment fragment : PlotlineSdk.getInstance().getActiveFragments()) {
                DialogFragment f = findNativeFragment(fragment);
                if (f != null && f.getView() instanceof ViewGroup) {
                    return f;
                }
            }

            return null;

        } catch (Exception e) {
            // Exceptions while walking the fragments are logged and treated as finding no dialog.
            DebugLog.logException(e);
        }
        return null;
    }

    public ScreenshotProvider getScreenshotProvider() {
        return screenshotProvider;
    }

    public AdProvider getElementProvider() {
        return elementProvider;
    }

    /**
     * Depth-first search for a visible DialogFragment that has a view. A hidden or view-less
     * fragment cuts off its whole subtree, and a DialogFragment is returned without its own
     * children being searched.
     */
    public static DialogFragment findNativeFragment(Fragment fragment) {
        if (fragment == null || !fragment.isVisible() || fragment.getView() == null)
            return null;

        if (fragment instanceof DialogFragment)
            return (DialogFragment) fragment;

        // Check child fragments
        if (fragment.getChildFragmentManager() == null)
            return null;

        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            DialogFragment result = findNativeFragment(child);
            if (result != null)
                return result;
        }
        return null;
    }

    public static ElementTracker getInstance() {
        if (instance == null)
            instance = new ElementTracker();

        return instance;
    }

    /**
     * Replaces the provider on the shared instance, so later getElementProvider calls return it.
     */
    public static void installElementProvider(AdProvider elementProvider){
        getInstance().setElementProvider(elementProvider);
    }

    public static void installScreenshotProvider(ScreenshotProvider screenshotProvider){
        getInstance().setScreenshotProvider(screenshotProvider);
    }
}
