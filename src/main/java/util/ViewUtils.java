/*
 * Static helpers that locate views for campaign targeting, time campaigns, convert JSON and style
 * views. Lookup runs from findElement either to a text selector search (findTargetView,
 * findViewByMatcher, findViewByRegex) or to an identifier search (findViewByElementId), which
 * resolves the same forms getViewIdentifier produces: a String tag, a resource entry name, or
 * "CD_" plus a content description. Campaign timing goes through the SDK singleton's timings map:
 * recordStartTimes stores (start, null), stopTiming fills in the end time, and endTiming reads the
 * pair and removes it. captureVisibleFragments records fragment names and window rectangles, which
 * hasOverlappingFragment later checks against a view. The static cachedTagId is shared by every
 * native-id lookup.
 */
package util;

import app.poll.view.ImagePopup;

import app.engagement.CampaignConfig;
import app.engagement.ImageConfig;
import app.engagement.ElementSelector;
import app.engagement.SlideNode;
import app.engagement.Story;
import app.engagement.CampaignConfig2;

import com.google.gson.Gson;
import app.session.SessionListener;

import app.screenshot.ScreenshotTask;

import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;
import app.trigger2.CampaignTrigger;
import app.trigger2.FlowManager;
import webview.WebViewLoader;

import app.video.AdViewBinder;
import app.video.ElementTracker;

import androidx.appcompat.view.menu.ActionMenuItemView;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUtils {

    /**
     * Reads the system display metrics rather than an activity's, so it needs no Context; on an
     * xhdpi screen this is 2.0.
     */
    public static float getDisplayDensity (){
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Resource id of "view_tag_native_id", resolved once by getRnNativeId; null means not resolved
     * yet, and it is set to 0 after a failed lookup so the lookup is not retried.
     */
    public static Integer cachedTagId=null;

    /**
     * Returns the view's tag stored under the cached key when that tag is a String, otherwise
     * null; findViewByNativeId and getViewIdentifier both rely on it.
     */
    public static String getRnNativeId(View view){
        if(cachedTagId == null) {
            try {
                // The id is looked up in the view's own package, so the first view passed decides
                // the cached value for all later calls.
                cachedTagId = view.getResources().getIdentifier("view_tag_native_id", "id", view.getContext().getPackageName());
                DebugLog.logMessage("Found RN Native ID: " + cachedTagId);
            } catch (Exception e) {
                DebugLog.logException(e);
                cachedTagId = 0;
            }
        }
        if(cachedTagId != null) {
            Object viewTag = view.getTag(cachedTagId);

            if (viewTag instanceof String) {
                String viewTagString = (String) viewTag;
                return viewTagString;
            }
        }
        return null;

    }

    /**
     * True only when the window has FLAG_LAYOUT_NO_LIMITS set and the current orientation is
     * landscape; a null activity or any failure reading the window gives false.
     */
    public static boolean isFullScreenLandscape(Activity activity) {
        if (activity == null) {
            return false;
        }
        boolean isLandscape;
        int flags;
        try {
            Window window = activity.getWindow();
            isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            flags = window.getAttributes().flags;
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
        return (flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0 && isLandscape;
    }

    /**
     * Null-safe equality: two nulls are equal, and one null with one non-null is not.
     */
    public static boolean stringsEqual(String first, String second) {
        if (first == null && second == null) {
            return true;
        }
        if (first != null && second != null) {
            return first.equals(second);
        }
        return false;
    }

    /**
     * Walks the captured list from its end, so later entries are checked first, and the first
     * entry whose rectangle intersects the view decides. If that entry has the same name as
     * currentFragment the answer is false; any other name gives true. For example, with entries
     * [("Home", r1), ("Sheet", r2)] and a view inside r2 for "Home", "Sheet" is reached first and
     * the result is true. No intersection at all gives false.
     */
    public static boolean hasOverlappingFragment(View currentView, String currentFragment, List<Pair<String, RectF>> fragmentsPreScreenShot) {
        DebugLog.logMessage("[Overlapping Fragment] Checking for Overlapping Fragment for " + currentFragment);

        if (currentView == null || currentFragment == null || fragmentsPreScreenShot == null)
            {
                DebugLog.logMessage("[Overlapping Fragment] View or fragmentId or fragmentRects is null");
                return false;
            }

        // Uses window coordinates, the same space captureVisibleFragments stores, so the
        // intersection test compares like with like.
        RectF currentViewRect = app.video.ViewUtils.getViewRectInWindow(currentView);

        for (int i = fragmentsPreScreenShot.size() - 1; i >= 0; i--)
        {

            Pair<String, RectF> fragment = fragmentsPreScreenShot.get(i);

            if (RectF.intersects(currentViewRect, fragment.second))
            {
                if (currentFragment.equals(fragment.first))
                {
                    DebugLog.logMessage("[Overlapping Fragment] Same Fragment Found: "+ fragment.first + " with position "+ fragment.second);
                    return false;
                } else {
                    DebugLog.logMessage("[Overlapping Fragment] Overlapping Fragment Found: "+ fragment.first + " with position "+ fragment.second);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * When nested fragments are disabled, the SDK's active list is returned as is. Otherwise the
     * list is flattened pre-order, each fragment followed by its descendants. For example, A with
     * children B and C, where B has child D, gives A, B, D, C. A failure partway through returns
     * whatever was collected so far.
     */
    public static List<Fragment> getAllFragments() {
        if (!PlotlineSdk.getInstance().isNestedFragmentsEnabled()) {
            return PlotlineSdk.getInstance().getActiveFragments();
        }

        List<Fragment> allFragments = new ArrayList<>();
        try {
            List<Fragment> allActiveFragments = PlotlineSdk.getInstance().getActiveFragments();
            for (Fragment f : allActiveFragments) {
                allFragments.add(f);
                allFragments.addAll(getChildFragments(f));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return allFragments;
    }

    /**
     * A null fragment, a hidden fragment or one without a view yields an empty list, which also
     * prunes that fragment's whole subtree from the recursion.
     */
    public static List<Fragment> getChildFragments(Fragment fragment) {
        List<Fragment> subFragments = new ArrayList<>();
        if (fragment == null || !fragment.isVisible() || fragment.getView() == null) {
            // Do nothing
        } else if(fragment.getChildFragmentManager()==null){
            return new ArrayList<>();
        } else {
            List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
            for (Fragment childFragment : childFragments) {
                subFragments.add(childFragment);
                subFragments.addAll(getChildFragments(childFragment));
            }
        }
        return subFragments;
    }

    /**
     * Returns (duration, timeSinceStart), where duration is end minus start and is null if
     * stopTiming was never called. For example, start 1000, stop 4000 and now 5000 give (3000,
     * 4000). A missing key or a failure returns null.
     */
    public static Pair<Long, Long> endTiming(String eventName) {
        try {
            if (PlotlineSdk.getInstance().getCampaignTimings().containsKey(eventName)) {
                Pair<Long, Long> times = PlotlineSdk.getInstance().getCampaignTimings().get(eventName);
                if(times == null){return null;}
                Long startTime = times.first;
                Long endTime = times.second;
                Long timeSinceStart = System.currentTimeMillis() - startTime;
                Long duration = null;
                if (endTime != null) {
                    duration = endTime - startTime;
                }

                // The entry is removed so each timing is reported once; a second call for the same
                // name returns null.
                PlotlineSdk.getInstance().getCampaignTimings().remove(eventName);
                return new Pair<>(duration, timeSinceStart);
            }
        } catch (Exception e){
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Keeps the recorded start and stamps the current time as the end, replacing any earlier end;
     * an unknown name is ignored.
     */
    public static void stopTiming(String eventName) {
        try {
            if (PlotlineSdk.getInstance().getCampaignTimings().containsKey(eventName)) {
                Pair<Long, Long> times = PlotlineSdk.getInstance().getCampaignTimings().get(eventName);
                Long startTime = times.first;
                Long endTime = System.currentTimeMillis();
                PlotlineSdk.getInstance().getCampaignTimings().put(eventName, new Pair<>(startTime, endTime));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * Moves the view's Y translation between -20 and 0 pixels, 800 ms each way and forever, so the
     * view bobs up and down.
     */
    public static void startFloatAnimation(View view) {
        // Creating a ValueAnimator for the float y-translation
        ValueAnimator animator = ValueAnimator.ofFloat(-20f, 0f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator()); // Start slow, speed up in the middle, and slow down at the end
        animator.setDuration(800); // Duration of the animation; adjust as needed
        animator.setRepeatCount(ValueAnimator.INFINITE); // Repeat indefinitely
        animator.setRepeatMode(ValueAnimator.REVERSE); // Reverse every repetition

        // Update the y-translation of the view on each animation update
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            view.setTranslationY(value);
        });

        animator.start(); // Begin the animation
    }

    /**
     * Each campaign id gets (now, null), the form stopTiming and endTiming expect; recording an id
     * again restarts its timing.
     */
    public static void recordStartTimes(List<CampaignConfig2> newCampaigns) {
        try {
            for (CampaignConfig2 newCampaign : newCampaigns) {
                PlotlineSdk.getInstance().getCampaignTimings().put(newCampaign.id, new Pair<>(System.currentTimeMillis(), null));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    // Shows the first campaign popup that is present and enabled, on the main thread
    public static void showFirstPopup(List<CampaignConfig2> campaigns) {
        CampaignConfig popupConfig = null;
        for (CampaignConfig2 campaign : campaigns) {
            CampaignConfig config = campaign.loaderSettings;
            if (config != null && config.enabled) {
                popupConfig = config;
                break;
            }
        }
        if (popupConfig == null) {
            return;
        }
        // Final copy so the lambda below can capture the chosen config.
        final CampaignConfig selectedConfig = popupConfig;
        // The popup is built and shown on the main thread, and it is registered with FlowManager
        // as the loading dialog before it is shown.
        new Handler(Looper.getMainLooper()).post(() -> {
            ImagePopup popup = new ImagePopup(selectedConfig);
            FlowManager.getInstance().setLoadingDialog(popup);
            popup.showPopup();
        });
    }

    /**
     * Merges map2 into map1 in place. An existing key's set in map1 is mutated to the union; a new
     * key gets a fresh HashSet copy, so later changes to map2's set do not show up in map1. For
     * example, {a:[1]} merged with {a:[2], b:[3]} becomes {a:[1,2], b:[3]}.
     */
    public static void mergeStringSets(Map<String, Set<String>> map1,
                                       Map<String, Set<String>> map2) {

        for (Map.Entry<String, Set<String>> entry : map2.entrySet()) {
            String lhs = entry.getKey();
            Set<String> rhs = entry.getValue();

            if (map1.containsKey(lhs)) {
                map1.get(lhs).addAll(rhs);
            } else {
                map1.put(lhs, new HashSet<>(rhs));
            }
        }
    }

    public static String getOrientationName() {
        // Any orientation other than landscape, undefined included, is reported as "PORTRAIT".
        int orientation = Resources.getSystem().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? "LANDSCAPE" : "PORTRAIT";
    }

    /**
     * Snapshots the simple class name and window rectangle of every visible, window-attached
     * fragment, in the order getAllFragments returns them; this is the list hasOverlappingFragment
     * scans from its end. A fragment that throws is logged and skipped.
     */
    public static List<Pair<String, RectF>> captureVisibleFragments(){
        List<Fragment> allFragments = getAllFragments();
        List<Pair<String, RectF>> fragmentsPreScreenShot = new ArrayList<>();

        for (Fragment fragment : allFragments) {
            try {
                // A non-null window token means the fragment's view is attached to a window, so
                // its rectangle is meaningful.
                if(fragment.isVisible() && (fragment.getView()!=null & fragment.getView().getWindowToken()!=null)){
                    String fName = fragment.getClass().getSimpleName();
                    RectF fRect = app.video.ViewUtils.getViewRectInWindow(fragment.getView());
                    fragmentsPreScreenShot.add(new Pair<>(fName,fRect));
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        if (PlotlineSdk.getInstance().isLogsEnabled()) {
            DebugLog.logMessage("[Overlapping Fragment] Fragments Captured: " + fragmentsPreScreenShot);
        }
        return fragmentsPreScreenShot;
    }

    public static boolean isTabletScreen() {
        // Counts both the LARGE and XLARGE screen size buckets as tablets.
        return ((Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE)||
                ((Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    /**
     * Maps a layout size: -1 gives MATCH_PARENT, 0 gives WRAP_CONTENT, a positive value is treated
     * as dp, converted by app.video.ViewUtils.dpToPx and truncated to int, and any other negative
     * value falls back to WRAP_CONTENT.
     */
    public static int toDimensionValue(double size) {
        if (size == -1) {
            return ViewGroup.LayoutParams.MATCH_PARENT; // Match parent
        } else if (size == 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT; // Wrap content
        } else if (size > 0) {
            return (int) app.video.ViewUtils.dpToPx((float)size); // Specific dp size
        } else {
            return ViewGroup.LayoutParams.WRAP_CONTENT; // Default to wrap content for invalid inputs
        }
    }

    public static GradientDrawable createRoundedBackground(int cornerDp, int bgColor) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(bgColor);
        int cornerPx = (int) app.video.ViewUtils.dpToPx(cornerDp);
        // GradientDrawable radii come in (x, y) pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded and the bottom corners stay square.
        background.setCornerRadii(new float[]{cornerPx, cornerPx, cornerPx, cornerPx, 0, 0, 0, 0});
        return background;
    }

    /**
     * Builds "PL-" followed by length characters from the 36 upper-case letters and digits, with a
     * dash before every fourth character after the first group. For example, length 8 gives
     * PL-XXXX-XXXX and length 0 gives just "PL-".
     */
    public static String generateRandomId(int length) {
        StringBuilder id = new StringBuilder();
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        id.append("PL-");

        for (int i = 0; i < length; i++) {
            if (i > 0 && i % 4 == 0) {
                id.append('-');  // Adding a dash after every 4 characters.
            }
            char randomChar = characters.charAt(random.nextInt(characters.length()));
            id.append(randomChar);
        }

        return id.toString();
    }

    /**
     * A null array gives an empty list; elements that are not objects are logged and skipped, so
     * the result can be shorter than the array.
     */
    public static ArrayList<JSONObject> jsonToObjectList(JSONArray jsonArray) {
        ArrayList<JSONObject> objectSet = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    objectSet.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }
        }
        return objectSet;
    }

    public static Map<String, String> parseStringMap (String strMap) {
        // Every single quote becomes a double quote, including any inside values, so input like
        // {'a':'b'} parses as JSON.
        strMap = strMap.replace("'", "\"");
        Type typeOfMap = new com.google.gson.reflect.TypeToken<Map<String, String>>() {}.getType();
        return new Gson().fromJson(strMap, typeOfMap);
    }

    /**
     * Each key whose value is a JSON array becomes a set of its strings; keys with any other value
     * are logged and left out.
     */
    public static HashMap<String, Set<String>> parseStringSets (JSONObject jsonObject) {
        HashMap<String, Set<String>> tagSetMap = new HashMap<>();

        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String v = keys.next();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(v);
                Set<String> stringSet = jsonToStringSet(jsonArray);
                tagSetMap.put(v, stringSet);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }

        return tagSetMap;
    }

    /**
     * Collects storyId values; duplicate ids collapse, and a null list gives an empty set.
     */
    public static Set<String> extractTagSet(List<Story> tagStories){
        Set<String> tagSet = new HashSet<>();
        if(tagStories !=null){
            for(Story story: tagStories){
                tagSet.add(story.storyId);
            }
        }

        return tagSet;
    }

    /**
     * Keeps the array's order and duplicates; unreadable elements are logged and skipped.
     */
    public static List<String> jsonToStringList(JSONArray jsonArray) {
        List<String> stringList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    stringList.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }
        }
        return stringList;
    }

    /**
     * Same as jsonToStringList, but duplicates collapse and order is not kept.
     */
    public static Set<String> jsonToStringSet(JSONArray jsonArray) {
        Set<String> stringSet = new HashSet<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    stringSet.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }
        }
        return stringSet;
    }

    /**
     * A failing put stops the loop, so the entries already copied are returned.
     */
    public static JSONObject mapToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return jsonObject;
    }

    /**
     * Copies only entries whose string form is at most 200 characters, but keeps each value's
     * original type because it is read with get. For example, a 300-character string is dropped
     * while the number 42 is kept; nested objects are measured by their serialized length.
     */
    public static JSONObject copyShortValues(JSONObject originalJson) {
        if (originalJson == null) {
            return null;
        }

        try {
            JSONObject newJson = new JSONObject();
            Iterator<String> keys = originalJson.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    String value = originalJson.getString(key);
                    if (value.length() <= 200) { // Copy only if value length is less than or equal to 200
                        newJson.put(key, originalJson.get(key));
                    }
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }

            return newJson;
        } catch (Exception e) {
            DebugLog.logException(e);
            return new JSONObject();
        }
    }

    /**
     * Mutates and returns mainJson, and keys from jsonToMerge overwrite existing ones. A null
     * jsonToMerge throws inside the try, so mainJson comes back unchanged.
     */
    public static JSONObject mergeJson(JSONObject mainJson, JSONObject jsonToMerge) {
        try {
            Iterator<String> keys = jsonToMerge.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mainJson.put(key, jsonToMerge.get(key));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return mainJson;
    }

    public static void preloadWebView(Context context){
        // Builds a throwaway loader with an empty page on the main thread so the WebView is set up
        // before a campaign needs one.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                DebugLog.logMessage("Initializing Overlay WebView for optimal load time");
                SlideNode node = new SlideNode();
                node.html = "<html><body></body></html>";
                new WebViewLoader(context, node);
            }catch (Exception e){
                DebugLog.logException(e);
            }
        });

    };

    /**
     * A valid selector takes precedence, and targetId is used only when the selector is absent or
     * invalid.
     */
    public static View findElement(Activity activity,View parentView, String targetId, ElementSelector elementSelector) {

        if (ElementSelector.isValid(elementSelector)) {
            return findTargetView(activity,parentView, elementSelector);
        } else {
            return findViewByElementId(activity,parentView, targetId);
        }

    }

    /**
     * Searches the parent view first and then the native fragment's view, then climbs
     * ancestorLevel parents (1 means the direct parent). The ancestor is returned through
     * findVisibleViewById with its own id, so the result is the ancestor when it is visible, or
     * else its first visible descendant that shares that id. Any failure gives null.
     */
    public static View findTargetView(Activity activity,View parentView, ElementSelector elementSelector) {

        try {

            View bsTriggerView = findViewByMatcher(activity,parentView, elementSelector);

            if (bsTriggerView == null) {
                Fragment fragment = ElementTracker.getNativeFragment();

                if (fragment != null) {
                    bsTriggerView = findViewByMatcher(activity,fragment.getView(), elementSelector);
                }
            }

            if (bsTriggerView != null) {
                View triggerView = getAncestor(bsTriggerView, elementSelector.ancestorLevel);
                if (triggerView != null) {
                    return findVisibleViewById(triggerView, triggerView.getId());
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return null;

    }

    /**
     * Resolves the forms getViewIdentifier produces. Outside "REACT_NATIVE" the order is: tag,
     * then "CD_" plus content description (accepted only on action menu items and tabs), then
     * resource id name resolved to a visible view. Under "REACT_NATIVE" the order is tag, then
     * native id. Null arguments or any failure give null.
     */
    public static View findViewByElementId(Activity activity,View parentView, String target_element_id) {
        if (parentView == null || activity == null || target_element_id == null) {return null;}

        DebugLog.logMessage("Finding Element Id: " + target_element_id + " in function findOverlayView");

        // Find the target view with the specified tag
        try {

            if(PlotlineSdk.getInstance().getLocale2()==null || !PlotlineSdk.getInstance().getLocale2().equals("REACT_NATIVE")) {

                View pView = parentView.findViewWithTag(target_element_id);

                if (pView != null) {
                    return pView;
                }

                // The length check keeps the remaining text non-empty; for example "CD_Search"
                // searches for descriptions containing "Search".
                if (target_element_id.startsWith("CD_") && target_element_id.length() > 3) {

                    String TextToFindDec = target_element_id.substring(3); // CD_ are prefixed by the sdk. Not required here

                    ArrayList<View> result = new ArrayList<>();
                    parentView.findViewsWithText(result, TextToFindDec, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                    if (result.size() > 0) {
                        for (View zView : result) {
                            if (zView instanceof ActionMenuItemView || zView instanceof TabLayout.TabView) {
                                return zView;
                            }
                        }
                    }
                }

                // The name is resolved as an "id" resource in the activity's package, for example
                // "submit" becomes the id of the submit view.
                @SuppressLint("DiscouragedApi") int targetViewId = activity.getResources().getIdentifier(target_element_id, "id", activity.getPackageName());
                return findVisibleViewById(parentView, targetViewId);

            }
            else
            {
                View pView = parentView.findViewWithTag(target_element_id);
                DebugLog.logMessage("Found view with tag:" + pView);
                if(pView!=null){return pView;}
                return findViewByNativeId(parentView, target_element_id);
            }


        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return null;

    }

    // Depth-first search for a view with the given id that is visible to the user
    public static View findVisibleViewById(View view, int viewId) {
        // Visibility comes from the accessibility node's isVisibleToUser. A matching view that is
        // not visible does not end the search; its children are still searched depth-first in
        // index order.
        if (view.getId() == viewId) {
            boolean isVisible = false;
            try {
                AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
                view.onInitializeAccessibilityNodeInfo(info);
                isVisible = info.isVisibleToUser();
                // The node came from a pool through obtain, so it is returned to the pool after
                // use.
                info.recycle();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            if (isVisible) {
                return view;
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View res = findVisibleViewById(viewGroup.getChildAt(i), viewId);
                if (res != null) {
                    return res;
                }
            }
        }

        return null;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * view whose native-id tag equals element_id.
     */
    public static View findViewByNativeId(View parentView, String element_id) {

        String currId = getRnNativeId(parentView);
        if (currId != null && currId.equals(element_id)) {
            return parentView;
        }

        if (parentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parentView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View res = findViewByNativeId(viewGroup.getChildAt(i), element_id);
                if (res != null) {
                    return res;
                }
            }
        }

        return null; // Target view not found
    }

    public static View findViewByMatcher(Activity activity, View parentView, ElementSelector elementSelector) {

        if (parentView == null || activity == null || !ElementSelector.isValid(elementSelector)) {return null;}

        DebugLog.logMessage("Finding Element with Text Value: " + elementSelector.value + " in function findOverlayView");

        try {

            // EQUALS takes the views containing the text (a case-insensitive match by
            // findViewsWithText), then keeps TextViews whose whole text matches
            // case-insensitively; the loop does not break, so the last such view wins. CONTAINS
            // returns the first hit of any type. REGEX does a tree search, and any other match
            // type gives null.
            switch (elementSelector.matchType) {
                case "EQUALS":
                    ArrayList<View> result = new ArrayList<>();
                    parentView.findViewsWithText(result, elementSelector.value, View.FIND_VIEWS_WITH_TEXT);
                    TextView textView = null;
                    for (View view : result) {
                        // Both sides are lower-cased in the default locale before comparing.
                        if (view instanceof TextView && Objects.equals(((TextView) view).getText().toString().toLowerCase(), elementSelector.value.toLowerCase())) {
                            textView = (TextView) view;
                        }
                    }

                    if (textView != null) {
                        return textView;
                    }
                    break;
                case "CONTAINS":
                    ArrayList<View> result2 = new ArrayList<>();
                    parentView.findViewsWithText(result2, elementSelector.value, View.FIND_VIEWS_WITH_TEXT);
                    if (result2.size() > 0) {
                        return result2.get(0);
                    }
                    break;
                case "REGEX":
                    return findViewByRegex(parentView, elementSelector);
                default:
                    return null;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }



        return null;
    }

    /**
     * Returns the first TextView, in depth-first order, where the pattern matches any part of its
     * text, because find is used rather than matches. An invalid pattern throws, and
     * findViewByMatcher catches that and returns null.
     */
    public static View findViewByRegex(View view, ElementSelector elementSelector) {
        if (view == null) {
            return null;
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            Pattern pattern = Pattern.compile(elementSelector.value);
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                return view;
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                View foundView = findViewByRegex(childView, elementSelector);
                if (foundView != null) {
                    return foundView;
                }
            }
        }

        return null;
    }

    /**
     * Every listener hears onTimingStopped before the displayed steps are cleared; an exception
     * stops the remaining notifications and skips the clear.
     */
    public static void notifySessionListeners(String campaignId) {
        try {
            for (SessionListener sessionListener : PlotlineSdk.getInstance().getStepList()) {
                sessionListener.onTimingStopped(campaignId);
            }
            PlotlineSdk.getInstance().clearDisplayedSteps();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * Produces the identifier that findViewByElementId can resolve later. For example, an untagged
     * view with id R.id.submit gives "submit", and an untagged tab without an id but with
     * description "Search" gives "CD_Search".
     */
    public static String getViewIdentifier(View view) {

        if(view==null){return null;}

        // The following cases are handled:
        // 1. view tag is set
        // 2. view id is set in xml
        // 3. view content description is set on a few specific views like actions, tabs etc

        // RN Specific
        if (PlotlineSdk.getInstance().getLocale2() != null && PlotlineSdk.getInstance().getLocale2().equals("REACT_NATIVE")) {
            // Under "REACT_NATIVE" only a String tag or the native-id tag is used; resource ids
            // and descriptions are never tried.
            if ((view.getTag() != null && (view.getTag() instanceof String))) {
                return view.getTag().toString();
            }
            return getRnNativeId(view);
        }

        if (view.getTag() != null && (view.getTag() instanceof String)) {
            return view.getTag().toString();
        }
        // -1 is View.NO_ID; an id without a resource name makes getResourceEntryName throw, and
        // the code then falls through to the content-description case.
        if (view.getId() != -1) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        if ((view instanceof ActionMenuItemView || view instanceof TabLayout.TabView) && view.getContentDescription() != null) {
            return "CD_" + view.getContentDescription().toString();
        }

        return null;

    }

    /**
     * The event is always tracked first; the extra payload is built only when a dismiss listener
     * is set. A non-null eventProperties is mutated in place, so the caller's object gains
     * timestamp, userId, deviceId and the campaign extras.
     */
    public static void trackEvent(final String eventName, final JSONObject eventProperties, final JSONObject campaignExtras) {
        CampaignTrigger.trackEventWithProperties(eventName, eventProperties);

        if (PlotlineSdk.getInstance().getDismissListener() != null) {
            try {
                // Seconds, not milliseconds: for example, 12345678 ms becomes 12345.
                long timestamp = System.currentTimeMillis() / 1000L;
                JSONObject properties = eventProperties;
                if (properties == null) {
                    properties = new JSONObject();
                }

                properties.put("timestamp", timestamp);
                properties.put("userId", PlotlineSdk.getInstance().getPreferenceStore().getUserId());
                properties.put("deviceId", PlotlineSdk.getInstance().getPreferenceStore().getDeviceId());

                // Extras are added last, so an extra key such as "timestamp" overrides the value
                // set above.
                if (campaignExtras != null) {
                    // iterate over keys
                    Iterator<String> keys = campaignExtras.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        properties.put(key, campaignExtras.get(key));
                    }
                }

                // Final alias so the anonymous Runnable can capture the finished payload.
                final JSONObject payload = properties;

                // The listener is fetched again when the posted task runs on the main thread, and
                // the event is skipped if it has been cleared by then.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        app.session.DismissListener listener = PlotlineSdk.getInstance().getDismissListener();
                        if (listener != null) {
                            listener.onEvent(eventName, payload);
                        }
                    }
                });


            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

    }

    /**
     * Level 0 returns the target and each level moves one parent up, so level 2 gives the
     * grandparent. A negative level, a null target, or reaching a parent that is not a View gives
     * null.
     */
    public static View getAncestor(View target, int level) {
        if (target == null || level < 0) {
            return null;
        }

        if (level == 0) {
            return target;
        }

        try {
            ViewParent parent = target.getParent();
            if (parent instanceof View) {
                return getAncestor((View) parent, level - 1);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return null;
    }

    /**
     * True only when the fragment's root has at least one child and ScreenshotTask.getAllChildren
     * of the first child is non-empty. A null fragment or a root that is not a ViewGroup throws,
     * which is caught, and the result is false.
     */
    public static boolean fragmentHasContent(Fragment f) {
        try {
            if (f.getView() != null && ((ViewGroup) f.getView()).getChildCount() > 0) {
                if (!ScreenshotTask.getAllChildren(((ViewGroup) f.getView()).getChildAt(0)).isEmpty()) {
                    return true;
                }
            }
        }
        catch (Exception e){
            DebugLog.logException(e);
        }
        return false;
    }

    public static void applyAnimatedStyle(Context context,SlideNode slideNode,ImageConfig config,TextView textView,String dl){
        // Binds the view first in outlined form (transparent fill, text and border in the
        // background color), so the animations below start from that state.
        renderTransparentBackground(context, slideNode, config, textView, dl,false);
        // Color.parseColor throws on an unparseable string, and nothing here catches it.
        int backgroundColor = Color.parseColor(config.backgroundColor);
        int textColor = Color.parseColor(config.textColor);

        GradientDrawable background;
        // Reuses a GradientDrawable left by the binding so its other settings stay; otherwise a
        // new one with config.cornerRadius, applied as given without dp conversion, is set.
        if (textView.getBackground() instanceof GradientDrawable) {
            background = (GradientDrawable) textView.getBackground();
        } else {
            background = new GradientDrawable();
            background.setCornerRadius(config.cornerRadius);
            textView.setBackground(background);
        }

        // The fill fades from fully transparent to the background color over 600 ms.
        ValueAnimator bgColorAnimation = ValueAnimator.ofArgb(Color.parseColor("#00000000"), backgroundColor);
        if (bgColorAnimation != null) {
            bgColorAnimation.setDuration(600);
            final GradientDrawable finalBackground = background;
            bgColorAnimation.addUpdateListener(animator -> finalBackground.setColor((int) animator.getAnimatedValue()));
        }

        // The text starts in the background color, matching the outlined state, and ends in the
        // text color, so the view turns from outlined to filled.
        ValueAnimator textColorAnimation = ValueAnimator.ofArgb(backgroundColor, textColor);
        if (textColorAnimation != null) {
            textColorAnimation.setDuration(600);
            textColorAnimation.addUpdateListener(animator -> textView.setTextColor((int) animator.getAnimatedValue()));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Both animations run together, so fill and text change in step.
        animatorSet.playTogether(bgColorAnimation, textColorAnimation);
        animatorSet.start();

    }

    public static void renderTransparentBackground(Context context,SlideNode slideNode,ImageConfig config,TextView textView,String dl,Boolean forAnimation){
        // Works on a clone so the caller's config is not changed. Text and a 1-unit border take
        // the background color and the fill becomes transparent, giving an outlined version of the
        // filled style.
        ImageConfig tempConfig = config.clone();
        tempConfig.textColor = config.backgroundColor;
        tempConfig.backgroundColor = "#00000000";
        tempConfig.borderColor = config.backgroundColor;
        tempConfig.borderWidth = 1;
        AdViewBinder.bindLayout(context, slideNode, tempConfig, textView,dl, forAnimation);
    }

}
