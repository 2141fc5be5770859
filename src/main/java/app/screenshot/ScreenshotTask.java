/*
 * Collects the on-screen views that carry an element identifier, with their window positions, and
 * saves and uploads a screenshot of the current screen together with such a list. getAllElements
 * walks the view tree, which getAllChildren flattens, and builds one JSON object per visible
 * identified view. It can append elements reported by a web view, then hands the array to a
 * JsonCallback. The task itself takes a bitmap and an element array. Its constructor samples
 * screen size and orientation on the calling thread, doInBackground crops, writes and uploads the
 * image and registers the page, and onPostExecute notifies the callback and shows the result text.
 */
package app.screenshot;

import androidx.navigation.fragment.NavHostFragment;
import annotation.Keep2;
import plotline.api.PlotlineApi;
import plotline.api.UploadCallback;
import app.plotline.view.DebugLog;
import app.plotline.view.ElementLocator;
import util.ViewUtils;
import app.trigger2.PlotlineWidgetView;
import app.trigger2.PlotlineSdk;
import app.video.ElementTracker;
import app.video.FlowInfo;
import app.video.JsonCallback;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask instance can be executed only once. doInBackground reads the public fields on a
 * worker thread, so they must hold their final values before execute is called.
 */
public class ScreenshotTask extends android.os.AsyncTask<Void, Void, String> {

    public String appKey;
    public Activity activity;
    public JSONArray elements;
    /**
     * doInBackground may replace this with a cropped copy before saving.
     */
    public Bitmap bitmap;
    /**
     * Crop target together with width. Both are sampled from the window height and root view width
     * when the task is constructed.
     */
    public int height;

    public int width;
    /**
     * A fixed name in the app's private files directory, so each run overwrites the previous
     * screenshot file.
     */
    public String filePath;
    public ScreenshotCallback callback;
    /**
     * Stays portrait unless the configuration reports landscape at construction time.
     */
    public String orientation = "PORTRAIT";

    /**
     * Returns v and its descendants in pre-order. A leaf yields just [v]. A group adds itself
     * right before its first child's subtree, then each child's subtree in order. Example: group G
     * with leaf children A and B gives [G, A, B], and if A were a group holding C the result is
     * [G, A, C, B]. A group with no children yields an empty list, so that group itself is not
     * included.
     */
    public static ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            DebugLog.logMessage("getAllChildren: View is not instance of ViewGroup");
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            DebugLog.logMessage("getAllChildren: Adding view" + v);

            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        DebugLog.logMessage("getAllChildren: Source View: " + v);
        for (int i = 0; i < vg.getChildCount(); i++) {
            DebugLog.logMessage("getAllChildren: Iterating through children: " + i);

            View child = vg.getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<View>();
            // The parent goes in only once, ahead of child 0's subtree, which keeps every parent
            // before its descendants.
            if (i == 0) viewArrayList.add(v);
            DebugLog.logMessage("getAllChildren: Adding view " + v);

            viewArrayList.addAll(getAllChildren(child));
            DebugLog.logMessage("getAllChildren: ArrayList after adding getAllChildren" + viewArrayList);
            DebugLog.logMessage("getAllChildren: ArrayList Count: " + viewArrayList.size());
            result.addAll(viewArrayList);
        }

        DebugLog.logMessage("getAllChildren: Result: " + result);
        DebugLog.logMessage("getAllChildren: ResultLength: " + result.size());
        return result;
    }
    /**
     * Screen size, app key and orientation are read here on the constructing thread, so they
     * describe the screen at construction rather than when the background work runs.
     */
    public ScreenshotTask(Activity activity, ScreenshotCallback callback, Bitmap bitmap, JSONArray elements) {
        this.activity = activity;
        this.callback = callback;
        this.elements = elements;
        this.filePath = activity.getFilesDir() + "/lumcsbtjdersaxql.png";

        this.height = app.video.ViewUtils.getWindowHeight(activity, 0);
        this.width = app.video.ViewUtils.getRootViewWidth(activity, 0);
        this.appKey = PlotlineSdk.getInstance().getAppKey();
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.orientation = "LANDSCAPE";
        }
        this.bitmap = bitmap;

    }

    /**
     * Delivers the element array through callback.onJsonReceived, either directly at the end or
     * from the web-element request's callback when a web screen is current. Each entry holds
     * clientElementId, clientFragmentId, isWidget and a position object of x, y, width and height
     * in window pixels.
     */
    public static void getAllElements(@Keep2 Activity activity, JsonCallback callback)  {
        // The walk starts from the activity's content root. Below, a shown dialog fragment's view
        // replaces it when that fragment has content.
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);

        DialogFragment visibleFragment = ElementTracker.getNativeFragment();
        DebugLog.logMessage("getAllElements: viewGroup Present : " + viewGroup + " Visible Fragment : " + visibleFragment);

        DebugLog.logMessage("getAllElements: Activity :" + activity + " className: " + activity.getLocalClassName());

        DebugLog.logMessage( "getAllElements: visibleFragment: " + visibleFragment);
        // Added to every native y coordinate. It stays 0 unless a fragment's view becomes the
        // root, in which case it is the navigation bar height.
        int navBarHeight = 0;
        if (visibleFragment != null) {
            // Only set viewgroup to fragment view when fragment has content
            if (ViewUtils.fragmentHasContent(visibleFragment)) {
                viewGroup = (ViewGroup)(visibleFragment.getView());
                navBarHeight = ElementTracker.getNavigationBarHeight(activity);
                DebugLog.logMessage("getAllElements: Fragment selected for screenshot :" + viewGroup);
            } else {
                // Clearing the fragment makes the later fragment-id logic treat this case exactly
                // like no fragment being shown.
                visibleFragment = null;
            }
            DebugLog.logMessage( "getAllElements: visibleFragment: viewGroup: " + viewGroup);
            DebugLog.logMessage( "getAllElements: visibleFragment: navBarHeightOffset: " + navBarHeight);
        }
        JSONArray elements = new JSONArray();

        List fragmentRects = new ArrayList<>();
        // Fragment rectangles are gathered only under the show-on-launch flag, which also guards
        // the overlap check below, so the list is empty whenever it is not consulted.
        if(PlotlineSdk.getInstance().getShowOnLaunchFlag()) {
            DebugLog.logMessage("getAllElements: should detect overlapping fragments enabled");
            fragmentRects.addAll(ViewUtils.captureVisibleFragments());
        }
        DebugLog.logMessage("getAllElements: fragmentRects: " + fragmentRects);

        DebugLog.logMessage("getAllElements: ViewGroupChildCount: " + viewGroup.getChildCount());
        // Each direct child is flattened on its own. getAllChildren includes that child too, if it
        // is a leaf or a group with children, so top-level views are candidates as well.
        for (int iter = 0; iter < viewGroup.getChildCount(); iter++) {

            View view = viewGroup.getChildAt(iter);

            ArrayList<View> children = getAllChildren(view);

            DebugLog.logMessage("getAllElements: children : " + children);
            for (int iterChildren = 0; iterChildren < children.size(); iterChildren++) {
                View childView = children.get(iterChildren);
                String identifier = ViewUtils.getViewIdentifier(childView);
                DebugLog.logMessage("getAllElements: clientElementId: " + identifier);
                // A view without an identifier is dropped before any JSON is built for it.
                if(identifier == null)
                    continue;

                int[] qlocation = new int[2];
                // These are window coordinates: qlocation[0] is x and qlocation[1] is y.
                childView.getLocationInWindow(qlocation);
                JSONObject element = new JSONObject();

                try {
                    // Identifiers containing the floating-button marker are never reported. The
                    // continue inside the try still advances the child loop.
                    if (identifier.contains("plotlinefloatingbutton")) continue;


                    String clientFragmentId = "";
                    // For NATIVE without a chosen fragment, every fragment is scanned. For a nav host,
                    // the fragment from its child manager's primary navigation fragment is checked instead. The scan
                    // keeps going, so the last matching fragment's name wins. An exception ends
                    // the scan and keeps whatever id was found so far.
                    if(PlotlineSdk.getInstance().getLocale2().equals("NATIVE")&& visibleFragment == null){
                        // Get parent fragment
                        Iterator<Fragment> iterator = null;
                        try {
                            iterator = ViewUtils.getAllFragments().iterator();
                            while (iterator.hasNext()) {
                                Object fragment = iterator.next();
                                DebugLog.logMessage("getAllElements: getAllFragments: fragment: " + fragment);
                                if (fragment instanceof NavHostFragment) {
                                    NavHostFragment navHostFragment = (NavHostFragment) fragment;
                                    DebugLog.logMessage("getAllElements: getAllFragments: navHostFragment: " + navHostFragment);

                                    fragment = navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
                                    DebugLog.logMessage("getAllElements: getAllFragments: fragmentInternal: " + fragment);
                                }

                                // A fragment claims the view only when looking up the identifier
                                // in that fragment's view returns this very view instance, so a
                                // view with the same identifier in another fragment does not
                                // match.
                                if (fragment != null && ((Fragment) fragment).isVisible() && ((Fragment) fragment).getView() != null && ViewUtils.findViewByElementId(activity, ((Fragment) fragment).getView(), identifier) != null && ViewUtils.findViewByElementId(activity, ((Fragment) fragment).getView(), identifier) == childView)
                                    clientFragmentId = ((Fragment) fragment).getClass().getSimpleName();
                                DebugLog.logMessage("getAllElements: getAllFragments: clientFragmentId: " + clientFragmentId);
                            }
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }

                    } else if(PlotlineSdk.getInstance().getLocale2().equals("NATIVE") && visibleFragment != null) {
                        clientFragmentId = visibleFragment.getClass().getSimpleName();
                        DebugLog.logMessage("getAllElements: getAllFragments: clientFragmentId2: " + clientFragmentId);
                    }
                    DebugLog.logMessage("Adding element with clientElementId:" + identifier + " FragmentId: " + clientFragmentId);

                    element.put("clientElementId", identifier);
                    element.put("clientFragmentId", clientFragmentId);

                    if (childView instanceof PlotlineWidgetView) {
                        element.put("isWidget", true);
                    } else {
                        element.put("isWidget", false);
                    }

                    JSONObject position = new JSONObject();

                    position.put("x", qlocation[0]);
                    // Only y is shifted. Example: a view at window y 300 inside a dialog fragment
                    // with navBarHeight 48 is reported at y 348.
                    position.put("y", qlocation[1] + navBarHeight);
                    position.put("width", childView.getWidth());
                    position.put("height", childView.getHeight());

                    element.put("position", position);


                    DebugLog.logMessage("getAllElements: Element has width: " + childView.getWidth() + " height: " + childView.getHeight());

                    // A zero-width or zero-height view gets a JSON object but is never added to
                    // the array.
                    if (childView.getHeight() != 0 && childView.getWidth() != 0) {
                        DebugLog.logMessage("getAllElements: Element has valid height/width");

                        AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo.obtain();
                        childView.onInitializeAccessibilityNodeInfo(nodeInfo);
                        DebugLog.logMessage("getAllElements: nodeInfo" + nodeInfo);

                        // Visibility comes from the view's own accessibility info, which
                        // onInitializeAccessibilityNodeInfo fills in.
                        if (nodeInfo.isVisibleToUser()) {
                            DebugLog.logMessage("getAllElements: nodeInfo is visible to user");
                            nodeInfo.recycle();

                            if(PlotlineSdk.getInstance().getShowOnLaunchFlag()) {
                                DebugLog.logMessage("[Overlapping Fragment] Is Overlapping Fragment " + identifier + ", " + clientFragmentId);
                                // A view overlapped by another visible fragment, judged against
                                // the rectangles gathered above, is left out.
                                if (ViewUtils.hasOverlappingFragment(childView, clientFragmentId, fragmentRects))
                                    continue;
                            }

                            DebugLog.logMessage("getAllElements: Adding element");
                            elements.put(element);
                        }
                    }
                }
                catch(Exception e) {
                    // An element that fails to serialize is skipped
                }
            }
        }

        // When a web screen is current, native elements are delivered only after the asynchronous
        // request answers. A null answer still delivers the native elements alone.
        if(ElementLocator.isCurrentScreen()) {
            ElementLocator.requestAllElements(new ElementLocator.ElementCallback() {

                @Override
                public void onAllElements(JSONArray jsonArray) {

                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                RectF webViewPosition = app.video.ViewUtils.getViewRectInWindow(ElementLocator.getInstance().webView);
                                JSONObject webElement = jsonArray.getJSONObject(i);
                                 JSONObject position = webElement.getJSONObject("position");
                                 // Web positions are converted with dpToPx and shifted by the web
                                 // view's window rectangle. Example: if dpToPx(10) is 20 and the
                                 // web view's left edge is 40, x becomes 60. Width and height are
                                 // converted but not shifted.
                                 position.put("x", (int) (app.video.ViewUtils.dpToPx(position.getInt("x")) + webViewPosition.left));
                                 position.put("y", (int) (app.video.ViewUtils.dpToPx(position.getInt("y")) + webViewPosition.top));
                                position.put("width", (int) app.video.ViewUtils.dpToPx(position.getInt("width")));
                                position.put("height", (int) app.video.ViewUtils.dpToPx(position.getInt("height")));
                                 webElement.put("position", position);
                                 // If one web element fails to parse, it is logged and skipped,
                                 // and the remaining elements are still appended.
                                 elements.put(jsonArray.getJSONObject(i));
                            } catch (JSONException e) {
                                DebugLog.logException(e);
                            }
                        }
                    }
                    callback.onJsonReceived(elements);
                }

                @Override
                public void onElementsPresent(List<FlowInfo> details) {
                }

                @Override
                public void onPosition(RectF rectF) {

                }
            });
        } else {
            callback.onJsonReceived(elements);
        }


    }

    /**
     * Runs on a worker thread. The returned text becomes onPostExecute's argument and is shown to
     * the user. Only a missing bitmap or a failed save returns early, and the success text does
     * not depend on the upload's outcome.
     */
    @Override
    public String doInBackground(Void... params) {

        if (bitmap == null) {
            return "Screenshot Capture Failed";
        }

        // Crops to the top-left width×height region only when the bitmap is at least that large in
        // both dimensions; otherwise the bitmap is saved uncropped. createBitmap throws for a
        // region outside the source, which is why the size check comes first. Example: a 1080×2400
        // bitmap with a 1080×2280 window is cropped to 1080×2280.
        if (bitmap.getHeight() >= height && bitmap.getWidth() >= width) {
            this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        }

        File file = new File(filePath);

        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 85 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
            DebugLog.logException(e);
            return "Screenshot Save Failed";
        }

        // The key in the upload response identifies the stored image when the page is registered
        // with the same size, element list and orientation. A response without a key is logged,
        // and nothing is registered.
        PlotlineApi.uploadPageScreenshot(appKey, filePath, new UploadCallback() {
            @Override
            public void onResult(JSONObject res) {
                try {
                    PlotlineApi.registerPage(res.getString("key"), appKey, height, width, elements, orientation);
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }
        });
        return "Screenshot Capture Successful";
    }

    /**
     * Runs on the main thread, where the Toast can be shown. The callback is notified before the
     * toast, so a toast failure cannot prevent the notification.
     */
    @Override
    public void onPostExecute(String value) {
        super.onPostExecute(value);

        callback.onFinished();

        try {
            Toast toast = Toast.makeText(activity, value, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * Notified after every run, whatever the result text says.
     */
    public interface ScreenshotCallback {
        void onFinished();
    }

}
