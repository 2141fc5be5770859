/*
 * Coordinates showing one step of a flow. startFlow schedules media preloading after the step's
 * delay. FlowLoadCallback then calls executeStep, which either waits for the target element's
 * rectangle from the element provider or goes straight to showStepByType. A ViewCallback such as
 * PresentCallback receives the resulting DialogHandle. The singleton holds the state these paths
 * share: the current step, the active dialog, the auto-dismiss task, the anchor rectangle and a
 * loading popup. A debug panel is shown separately once permission is granted.
 */
package app.trigger2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import so.plotline.insights.FlowViews.FullPageDialog.FlowActivity;

import app.engagement.ElementSelector;
import app.engagement.CampaignConfig2;
import app.engagement.FlowCampaign;
import app.engagement.RectPair;
import app.engagement.Step;
import app.engagement.VibrationPattern;

import view.ActivityBinder;
import app.plotline.view.DebugEvent;
import app.plotline.view.DebugLog;
import app.plotline.view.MapBuilder;
import app.plotline.view.MediaPreloader;
import app.sdk.view.RewardManager;
import util.ViewUtils;

import app.poll.view.DebugPanel;
import app.poll.view.ImagePopup;

import app.screenshot.EventBus;
import app.screenshot.PigeonMessages;
import app.screenshot.ScreenshotTask;

import app.video.AdDialog;
import app.video.ElementTracker;
import app.video.ExpandableDialog;
import app.video.JsonCallback;
import app.video.ResponseCallback;
import app.video.SoundPlayer;
import app.video.VibrationHelper;

import so.plotline.insights.FlowViews.FullPageDialog;
import modal.ModalDialog;
import bottomsheet.BottomSheetDialog;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import plotline.api.PlotlineApi;

public class FlowManager {

    /**
     * Callbacks about a step's progress. onStepShown comes from ShowDialogTask after show2, and
     * onStepSkipped from a SKIP action with its reason. onStepEnd comes from ending actions, from
     * margin-filter rejection and from failed resource loading.
     */
    public interface FlowEventListener {
        void onStepShown(String stepId);
        void onStepSkipped(String stepId, String reason);
        void onStepEnd(String stepId);
    }

    /**
     * shouldDismiss and shouldEnd may be null. The listener built in executeStep reads null as
     * true for dismiss and false for end.
     */
    public interface ActionListener {
        void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd);
    }

    /**
     * A null dialog means the step's view could not be built. In that case the sound and vibration
     * helpers may also be null.
     */
    public interface ViewCallback {
        void onViewReady(DialogHandle dialog, SoundPlayer soundPlayer, VibrationHelper vibrationHelper);
    }

    /**
     * Common wrapper for the views a step can use. show2 puts it on screen, isShowing and dismiss
     * check and remove it, and onAction forwards to the step's action listener.
     */
    public interface DialogHandle {
        boolean isShowing();
        void show2();
        void dismiss();
        void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd);
    }

    public static FlowManager instance;
    /**
     * Handle of the step on screen. PresentCallback sets it, ShowDialogTask shows it, the action
     * listener dismisses it and the timeout task acts on it.
     */
    public DialogHandle activeDialog = null;
    /**
     * Holds the most recent listener. It stays null until the first attach, which is how
     * attachFocusListener knows to show the panel directly once.
     */
    public static ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    /**
     * Keyed weakly by content view, so an entry goes away with its view. It is used to find and
     * remove the earlier listener on the same view.
     */
    private static final Map<View, ViewTreeObserver.OnWindowFocusChangeListener> focusListeners = new WeakHashMap<>();

    /**
     * Auto-dismiss task that PresentCallback creates when the step has dismissAfter above zero.
     * The action listener cancels it.
     */
    public PigeonMessages timeoutTimer = null;
    /**
     * Set by executeStep. getCurrentStepId reads it to reject actions from older steps.
     */
    public Step currentStep = null;

    /**
     * Padded rectangle of the current anchor. AnchorCallback writes it and startFlow clears it.
     */
    public RectF anchorRect = null;

    public float offsetX = 0f;
    public float offsetY = 0f;
    /**
     * Popup that PresentCallback dismisses once a step's view is ready.
     */
    public ImagePopup loadingDialog = null;

    /**
     * Returns the matching view, or null when the activity is null, nothing matches, or the match
     * is overlapped by another fragment. With a non-empty fragmentId and getLocale2 "NATIVE", it
     * searches fragments by simple class name and falls back to the tracker's native fragment.
     * Otherwise it searches the activity's content view.
     */
    public static View getElementInActivity(Activity activity, String fragmentId, String elementId, ElementSelector elementSelector) {
        View view = null;
        DebugLog.logMessage("Finding Element Id: " + elementId + "with FragmentId: " + fragmentId + "in function getElementInActivity");

        if (activity == null) {
            return view;
        }


        Fragment likelyVisibleFragment = null;
        boolean isNavFragment = false;

        if (!fragmentId.equals("") && PlotlineSdk.getInstance().getLocale2().equals("NATIVE")){
            try{
                List<Fragment> allFragments = ViewUtils.getAllFragments();
                for (Fragment fragment: allFragments){
                    if (fragment instanceof NavHostFragment){
                        // A NavHostFragment is replaced by its primary navigation fragment unless
                        // the target id is literally "NavHostFragment". The id is then compared
                        // with the fragment shown inside the host.
                        if (!fragmentId.equals("NavHostFragment")){
                            NavHostFragment ntnav = (NavHostFragment) fragment;
                            fragment = ntnav.getChildFragmentManager().getPrimaryNavigationFragment();
                        }
                    }
                    // A host with no primary navigation fragment gives null and is skipped.
                    if (fragment == null) continue;
                    // Only the simple class name is compared, so same-named classes in different
                    // packages both match. The first visible one that contains the element wins.
                    if (fragment.getClass().getSimpleName().equals(fragmentId) && fragment.isVisible() && fragment.getView() != null){
                        view = ViewUtils.findElement(activity, fragment.getView(), elementId, elementSelector);
                        if (view != null){
                            DebugLog.logMessage("Found element in fragment: " + fragmentId);
                            break;
                        }
                    }
                }
                // Fallback when no visible fragment held the element: the tracker's native
                // fragment is searched if its class name matches.
                if (view == null) {
                    likelyVisibleFragment = ElementTracker.getNativeFragment();
                    if (likelyVisibleFragment != null && likelyVisibleFragment.getClass().getSimpleName().equals(fragmentId)) {
                        view = ViewUtils.findElement(activity, likelyVisibleFragment.getView(), elementId, elementSelector);
                        isNavFragment = true;
                    }
                }


            }catch (Exception e){
                // Any exception during the search is logged. The method then goes on with whatever
                // view it had already found.
                DebugLog.logException(e);
            }
        }else{

            likelyVisibleFragment = ElementTracker.getNativeFragment();
            // Outside a flow, when the tracker's native fragment has content, the search runs only
            // with a valid selector. Without one the method returns null.
            if(!PlotlineSdk.getInstance().isInsideFlow() && ViewUtils.fragmentHasContent(likelyVisibleFragment)) {
                if (!ElementSelector.isValid(elementSelector)) return view;
            }

            // Searches the whole content view, so an element anywhere on screen can match,
            // whatever fragment holds it.
            View scopeView = activity.findViewById(android.R.id.content);
            view = ViewUtils.findElement(activity, scopeView, elementId, elementSelector);
        }
        if (view != null) {
            // Views found through the native fragment fallback skip the overlap check
            if (!isNavFragment && PlotlineSdk.getInstance().getShowOnLaunchFlag()) {
                // With the show-on-launch flag set, a view overlapped by another visible fragment
                // is dropped and null is returned.
                if (ViewUtils.hasOverlappingFragment(view, fragmentId, ViewUtils.captureVisibleFragments())){
                    view = null;
                }
            }
        }
        return view;
    }

    /**
     * Returns "" when no step is set or the step has no id. The action listener's step check then
     * fails unless the incoming id is also empty.
     */
    public static String getCurrentStepId() {
        Step step = getInstance().currentStep;
        if (step != null && step.stepId != null) return step.stepId;
        return "";
    }

    /**
     * For example, "a:Home" becomes "Home", "Home" stays as it is, and null becomes "".
     */
    public static String stripLegacyPrefix(String name) {
        if (name == null) return "";
        if (name.startsWith("a:")) return name.substring(2);
        return name;
    }

    /**
     * Builds sound and vibration helpers for the step and the one action listener its views share,
     * and records the step as current. It then takes one of three routes. Anchored types on a
     * trigger screen go through AnchorCallback. Other steps that name an element wait for that
     * element and then use showStepByType. The rest call showStepByType directly.
     */
    public static void executeStep(Activity activity, Step step, FlowEventListener flowEventListener, ViewCallback viewCallback) {
        SoundPlayer soundPlayer = new SoundPlayer(activity, step);
        VibrationHelper vibrationHelper = new VibrationHelper(activity, step);

        ActionListener actionListener = new ActionListener() {
            @Override
            public void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd) {
                String actionType = action;
                // Null flags mean dismiss but do not end.
                if (shouldDismiss == null) shouldDismiss = true;
                if (shouldEnd == null) shouldEnd = false;

                // Drops actions from a step that is no longer current, such as a late tap on an
                // old dialog after a newer executeStep call. Claims page steps are the exception.
                if (!stepId.equals(getCurrentStepId()) && !step.isClaimsPageStep) {
                    return;
                }

                // Any action that passes the check stops the pending auto-dismiss task, including
                // the action the timeout itself sends.
                if (getInstance().timeoutTimer != null) {
                    getInstance().timeoutTimer.cancel(true);
                }

                // A dismiss error is logged and does not stop the action from running.
                if (getInstance().activeDialog != null && shouldDismiss) {
                    try {
                        getInstance().activeDialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }

                // Ending or dismissing stops the sound if it started, releases the player and
                // cancels vibration. An action with both flags false leaves them running.
                if (shouldEnd || shouldDismiss) {
                    if (soundPlayer.started) {
                        soundPlayer.stop();
                    }
                    soundPlayer.release();
                }

                if (shouldEnd || shouldDismiss) {
                    vibrationHelper.cancelVibration();
                }

                // These ids are sent with the click event at the end.
                PlotlineSdk sdk = PlotlineSdk.getInstance();
                String flowId = sdk.getStateStore().activeFlowId;
                String flowStepId = step.stepId;
                String flowName = sdk.getStateStore().activeJourneyId;
                String userRewardId = null;

                // With no action given, an ending dismissal falls back to the step's dismiss config
                if (action == null && shouldEnd) {
                    actionType = step.dismissConfig.action;
                    id = step.dismissConfig.id;
                    data = step.dismissConfig.data;
                    platform = step.dismissConfig.platform;
                    // Config flags left null default the same way as the arguments: dismiss true,
                    // end false.
                    shouldDismiss = step.dismissConfig.shouldDismiss != null ? step.dismissConfig.shouldDismiss : true;
                    shouldEnd = step.dismissConfig.shouldEnd != null ? step.dismissConfig.shouldEnd : false;
                }

                // A null action type, possible when neither the caller nor the dismiss config
                // gives one, matches no case and goes straight to the opted-out reset below.
                switch(actionType != null ? actionType : "") {
                    // Plays the vibration pattern from data and returns at once, skipping the
                    // opted-out reset and click tracking. It also returns this way when the JSON
                    // is malformed.
                    case "HAPTIC":
                        try {
                            JSONObject hapticJson = new JSONObject(data);
                            VibrationPattern hapticPattern = new VibrationPattern(hapticJson);
                            VibrationHelper hapticHelper = new VibrationHelper(activity, hapticPattern);
                            hapticHelper.vibrate();
                            return;
                        } catch (Exception e) {
                            DebugLog.logException(e);
                            return;
                        }
                    // data must be a JSON object with copyText and copyToast. The clip is set
                    // before copyToast is read, so a missing copyToast still copies the text
                    // before the exception is logged.
                    case "COPY_TEXT":
                        if (data != null) {
                            try {
                                JSONObject copyJson = new JSONObject(data);
                                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Copied Text", copyJson.getString("copyText"));
                                clipboard.setPrimaryClip(clip);
                                String toastMessage = copyJson.getString("copyToast");
                                Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        }
                        break;
                    case "END":
                        if (flowEventListener != null) {
                            flowEventListener.onStepEnd(step.stepId);
                        }
                        break;
                    // No break: after ending the step, control falls through into REDIRECT.
                    case "REDIRECTANDEND":
                        if (flowEventListener != null) {
                            flowEventListener.onStepEnd(step.stepId);
                        }
                    case "REDIRECT":
                        // Runs only for platform "ANDROID". A click listener registered with the
                        // SDK receives the URL; without one, the URL opens through an ACTION_VIEW
                        // intent.
                        if (data != null && platform.equals("ANDROID")) {
                            try {
                                if (sdk.getClickListener() != null) {
                                    sdk.getClickListener().handleUrl(data);
                                } else {
                                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                                    openUrlIntent.setData(Uri.parse(data));
                                    activity.startActivity(openUrlIntent);
                                }
                            } catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }
                        break;
                    // No break: after ending the step, control falls through into CALLBACK.
                    case "CALLBACKANDEND":
                        if (flowEventListener != null) {
                            flowEventListener.onStepEnd(step.stepId);
                        }
                    case "CALLBACK":
                        // The JSON object in data is flattened into a string map for the data
                        // listener. getString turns non-string values into text, so {"count":2}
                        // arrives as count mapped to "2". A parse error anywhere means the
                        // listener is not called.
                        if (data != null && platform.equals("ANDROID")){
                            try{
                                JSONObject messageJson = new JSONObject(data);

                                if (sdk.getDataListener() != null){
                                    Map<String, String> stringParams = new HashMap<String, String>();
                                    Iterator<String> keys = messageJson.keys();
                                    while(keys.hasNext()){
                                        String key = keys.next();
                                        stringParams.put(key, messageJson.getString(key));
                                    }
                                    sdk.getDataListener().onEvent(stringParams);
                                }

                            }catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }
                        break;
                    // data only has to be non-null here; its content is not read. The settings
                    // case below works the same way.
                    case "REQUEST_PUSH_PERMISSION":
                        if (data != null) {
                            try{
                                PlotlinePush.launchPermissionRequest(activity);
                            } catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }
                        break;

                    case "REDIRECT_TO_SETTINGS":
                        if (data != null) {
                            try{
                                PlotlinePush.openNotificationSettings(activity);
                            } catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }
                        break;
                    // Claims the reward id stored on the step. data becomes the userRewardId sent
                    // with the click event.
                    case "REWARD":
                        if (data != null && platform.equals("ANDROID")){
                            RewardManager.getInstance().claimReward(step.userRewardId);
                            userRewardId = data;
                        }
                        break;
                    // data is the skip reason passed to onStepSkipped. Null or empty data skips
                    // nothing.
                    case "SKIP":
                        if (data != null && !data.equals("")) {
                            if (flowEventListener != null) {
                                flowEventListener.onStepSkipped(step.stepId, data);
                            }
                        }
                        break;
                    // data needs eventName. properties is optional and defaults to an empty
                    // object.
                    case "TRACK_EVENT":
                        if (data != null){
                            try{
                                JSONObject eventJson = new JSONObject(data);
                                String eventName = eventJson.getString("eventName");
                                JSONObject propsJson = new JSONObject();
                                if (eventJson.has("properties")){
                                    propsJson = eventJson.getJSONObject("properties");
                                }
                                PlotlineSdk.showScreenWithData(eventName, propsJson);
                            }catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }
                        break;
                    case "IDENTIFY_USER":
                        if (data != null){
                            try{
                                JSONObject eventData = new JSONObject(data);
                                PlotlineSdk.sendJsonEvent(eventData);
                            }catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }
                        break;
                    // data needs flowId and may carry userRewardId, which is passed on as a
                    // property. An empty flowId, or a flow the state store does not know, launches
                    // nothing. The flow is triggered in the SDK's current activity.
                    case "LAUNCH_CAMPAIGN":
                        if (data != null){
                            try{
                                JSONObject eventData = new JSONObject(data);
                                String flowIdFromEvent = eventData.getString("flowId");
                                String userRewardIdFromEvent = null;
                                if (eventData.has("userRewardId")) {
                                    userRewardIdFromEvent = eventData.getString("userRewardId");
                                }
                                if (!flowIdFromEvent.isEmpty()) {
                                    FlowCampaign campaign = sdk.getStateStore().getFlow(flowIdFromEvent);
                                    JSONObject propsJson = new JSONObject();
                                    if (userRewardIdFromEvent != null) {
                                        propsJson.put("userRewardId", userRewardIdFromEvent);
                                    }
                                    if (campaign != null) {
                                        CampaignTrigger.triggerCampaigns(Arrays.asList((CampaignConfig2) campaign), null, null, propsJson, sdk.getCurrentActivity(), true);
                                    }
                                }
                            }catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }
                        break;
                    // Closes the flow activity and returns, skipping the opted-out reset and
                    // tracking.
                    case "DISMISS_REWARDS_PAGE_POP":
                        FlowActivity.finishActivity();
                        return;
                }

                // Claims page steps keep the opted-out flag when dismissed or ended.
                if ((shouldDismiss || shouldEnd) && !step.isClaimsPageStep) {
                    sdk.setUserOptedOut(false);
                }

                // Tracking uses the caller's action, not the dismiss-config fallback, so a
                // dismissal that arrived with a null action sends no click event. The end flag is
                // true only for END, REDIRECTANDEND and CALLBACKANDEND, and userRewardId is set
                // only by REWARD.
                if (action != null) {
                    PlotlineApi.trackFlowEvent(flowId,
                            flowStepId,
                            flowName,
                            "click",
                            id,
                            action.equals("END") || action.equals("REDIRECTANDEND") || action.equals("CALLBACKANDEND"),
                            userRewardId, step.userRewardId, action, data, null);
                }
            }
        };

        // Set before any view is built, so actions from this step pass the current-step check.
        getInstance().currentStep = step;

        // Anchored types use AnchorCallback only when triggerEvents is set and contains the
        // current screen.
        if (Step.ANCHORED_TYPES.contains(step.stepType) && step.triggerEvents != null && step.triggerEvents.contains(PlotlineSdk.getInstance().getCurrentScreen())) {
            ElementTracker.getInstance().getElementProvider().showInterstitial(activity,
                    step.clientFragmentId,
                    step.clientElementId,
                    step.elementSelector,
                    new AnchorCallback(step, viewCallback, soundPlayer, vibrationHelper, activity, flowEventListener, actionListener));
        } else if (!step.clientElementId.isEmpty() || ElementSelector.isValid(step.elementSelector)) {
            // Steps that name an element id or a valid selector are shown only after the element
            // is found and passes the margin filters. The rectangle itself is not passed to
            // showStepByType.
            ElementTracker.getInstance().getElementProvider().showInterstitial(activity,
                    step.clientFragmentId,
                    step.clientElementId,
                    step.elementSelector,
                    new ResponseCallback() {
                        @Override
                        public void onResponse(RectPair rects) {
                            String flowId = PlotlineSdk.getInstance().getStateStore().activeFlowId;
                            if (rects == null) {
                                viewCallback.onViewReady(null, soundPlayer, vibrationHelper);
                                DebugLog.sendDebugEvent(DebugEvent.PL_E_ELEMENT_NOT_VISIBLE, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
                                return;
                            }

                            RectF baseRect = rects.paddedRect(step.layout.paddingX, step.layout.paddingY);
                            RectF anchorRect = rects.paddedRect(step.layout.paddingX, step.layout.paddingY);

                            // An element outside the bounds ends the step; a missing element only
                            // passes a null view.
                            if (!app.video.ViewUtils.isRectWithinBounds(activity, baseRect, step.marginFilters)) {
                                if (flowEventListener != null) {
                                    flowEventListener.onStepEnd(step.stepId);
                                }
                                viewCallback.onViewReady(null, soundPlayer, vibrationHelper);
                                DebugLog.sendDebugEvent(DebugEvent.PL_E_ELEMENT_HIDDEN_BY_MARGIN_FILTER, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
                                return;
                            }

                            if (baseRect == null || anchorRect == null) {
                                viewCallback.onViewReady(null, soundPlayer, vibrationHelper);
                                DebugLog.sendDebugEvent(DebugEvent.PL_E_NULL_ANCHOR_RECTS, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
                                return;
                            }

                            showStepByType(step, activity, actionListener, viewCallback, soundPlayer, vibrationHelper);
                        }
                    });
        } else {
            showStepByType(step, activity, actionListener, viewCallback, soundPlayer, vibrationHelper);
        }
    }

    /**
     * Creates the dialog for the step type and passes it to viewCallback inside a DialogHandle
     * whose onAction forwards to actionListener. When a factory returns null, viewCallback gets
     * null for all three arguments and a debug event is sent. Types not listed here, anchored ones
     * included, produce no callback at all.
     */
    public static void showStepByType(Step step, Activity activity, ActionListener actionListener, ViewCallback viewCallback, SoundPlayer soundPlayer, VibrationHelper vibrationHelper) {
        String flowId = PlotlineSdk.getInstance().getStateStore().activeFlowId;
        Intent intent;
        switch (step.stepType) {
            case "FLOATER":
                AdDialog floaterDialog = AdDialog.tryCreate(activity, step, actionListener);
                if (floaterDialog != null) {
                    viewCallback.onViewReady(new DialogHandle() {
                        @Override
                        public boolean isShowing() {
                            return floaterDialog.isShowing();
                        }

                        @Override
                        public void show2() {
                            floaterDialog.show();
                        }

                        @Override
                        public void dismiss() {
                            try{
                                floaterDialog.dismiss();
                            } catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }

                        @Override
                        public void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd) {
                            if (actionListener != null) {
                                actionListener.onAction(stepId, id, action, data, platform, shouldDismiss, shouldEnd);
                            }
                        }
                    }, soundPlayer, vibrationHelper);
                } else {
                    // The helpers are null here as well; PresentCallback returns on a null handle
                    // before it uses them.
                    viewCallback.onViewReady(null, null, null);
                    DebugLog.sendDebugEvent(DebugEvent.PL_E_VIEW_FACTORY_RETURNED_NULL, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
                }
                break;
            // Both full-page types share one factory.
            case "FULLPAGECONTENT":
            case "FULLPAGEMODAL": {
                Dialog dialog = FullPageDialog.create(activity, step, actionListener);
                if (dialog != null) {
                    viewCallback.onViewReady(new DialogHandle() {
                        @Override
                        public boolean isShowing() {
                            return dialog != null && dialog.isShowing();
                        }

                        @Override
                        public void show2() {
                            dialog.show();
                        }

                        @Override
                        public void dismiss() {
                            try{
                                dialog.dismiss();
                            } catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }

                        @Override
                        public void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd) {
                            if (actionListener != null) {
                                actionListener.onAction(stepId, id, action, data, platform, shouldDismiss, shouldEnd);
                            }
                        }
                    }, soundPlayer, vibrationHelper);
                } else {
                    viewCallback.onViewReady(null, null, null);
                    DebugLog.sendDebugEvent(DebugEvent.PL_E_VIEW_FACTORY_RETURNED_NULL, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
                }
                break;
            }
            // Only this handle catches exceptions inside show2. A failed modal show is logged here
            // and never reaches the catch in ShowDialogTask, which would otherwise clear the
            // active dialog.
            case "MODAL": {
                Dialog dialog = ModalDialog.create(activity, step, actionListener);
                if (dialog != null) {
                    viewCallback.onViewReady(new DialogHandle() {
                        @Override
                        public boolean isShowing() {
                            return dialog != null && dialog.isShowing();
                        }

                        @Override
                        public void show2() {
                            try{
                                dialog.show();
                            } catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }

                        @Override
                        public void dismiss() {
                            try{
                                dialog.dismiss();
                            } catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }

                        @Override
                        public void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd) {
                            if (actionListener != null) {
                                actionListener.onAction(stepId, id, action, data, platform, shouldDismiss, shouldEnd);
                            }
                        }
                    }, soundPlayer, vibrationHelper);
                } else {
                    viewCallback.onViewReady(null, null, null);
                    DebugLog.sendDebugEvent(DebugEvent.PL_E_VIEW_FACTORY_RETURNED_NULL, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
                }
                break;
            }
            case "BOTTOMSHEET": {
                Dialog dialog = BottomSheetDialog.create(activity, step, actionListener);
                if (dialog != null) {
                    viewCallback.onViewReady(new DialogHandle() {
                        @Override
                        public boolean isShowing() {
                            return dialog != null && dialog.isShowing();
                        }

                        @Override
                        public void show2() {
                            dialog.show();
                        }

                        @Override
                        public void dismiss() {
                            try{
                                dialog.dismiss();
                            } catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }

                        @Override
                        public void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd) {
                            if (actionListener != null) {
                                actionListener.onAction(stepId, id, action, data, platform, shouldDismiss, shouldEnd);
                            }
                        }
                    }, soundPlayer, vibrationHelper);
                } else {
                    viewCallback.onViewReady(null, null, null);
                    DebugLog.sendDebugEvent(DebugEvent.PL_E_VIEW_FACTORY_RETURNED_NULL, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
                }
                break;
            }
            // FlowActivity.prepare stores the step and listener before the activity starts. show2
            // starts it and clears the opted-out flag at once, and isShowing and dismiss go
            // through FlowActivity's static methods.
            case "ACTIVITY":
                intent = new Intent(activity, FlowActivity.class);
                FlowActivity.prepare(step, actionListener);
                viewCallback.onViewReady(new DialogHandle() {
                    @Override
                    public boolean isShowing() {
                        return FlowActivity.isActive();
                    }

                    @Override
                    public void show2() {
                        activity.startActivity(intent);
                        PlotlineSdk.getInstance().setUserOptedOut(false);
                    }

                    @Override
                    public void dismiss() {
                        FlowActivity.finishActivity();
                    }

                    @Override
                    public void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd) {
                        if (actionListener != null) {
                            actionListener.onAction(stepId, id, action, data, platform, shouldDismiss, shouldEnd);
                        }
                    }
                }, soundPlayer, vibrationHelper);
                break;
            case "PIPVIDEO": {
                Dialog dialog = ExpandableDialog.create(activity, actionListener, step);
                if (dialog != null) {
                    viewCallback.onViewReady(new DialogHandle() {
                        @Override
                        public boolean isShowing() {
                            return dialog != null && dialog.isShowing();
                        }

                        @Override
                        public void show2() { dialog.show(); }

                        @Override
                        public void dismiss() {
                            try{
                                dialog.dismiss();
                            } catch (Exception e){
                                DebugLog.logException(e);
                            }
                        }

                        @Override
                        public void onAction(String stepId, String id, String action, String data, String platform, Boolean shouldDismiss, Boolean shouldEnd) {
                            if (actionListener != null) {
                                actionListener.onAction(stepId, id, action, data, platform, shouldDismiss, shouldEnd);
                            }
                        }
                    }, soundPlayer, vibrationHelper);
                } else {
                    viewCallback.onViewReady(null, null, null);
                    DebugLog.sendDebugEvent(DebugEvent.PL_E_VIEW_FACTORY_RETURNED_NULL, MapBuilder.mapOf("stepId", Step.getStepId(step), "flowId", flowId));
                }
                break;
            }
        }
    }

    /**
     * Redraws the panel by running showDebugPanel again.
     */
    public static void refreshDebugPanel(Activity activity) {
        showDebugPanel(activity);
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static FlowManager getInstance() {
        if (instance == null) {
            instance = new FlowManager();
        }
        return instance;
    }

    /**
     * Runs only with permission. The panel is shown directly on the first attach, and after that
     * it is redrawn on every window focus change. Each call replaces this activity's listener on
     * its content view; the static field keeps only the latest one.
     */
    public static void attachFocusListener(Activity activity) {
        if (PlotlineSdk.getInstance().getHasPermission()) {
            ActivityBinder.getInstance().bind();
            // focusListener is null only before the first attach, so the panel is shown directly
            // once. After that, focus changes redraw it.
            if (focusListener == null) {
                showDebugPanel(activity);
            }
            View content = activity.findViewById(android.R.id.content);
            // Removes the listener that an earlier call left on this same content view, so each
            // view holds at most one.
            ViewTreeObserver.OnWindowFocusChangeListener previous = focusListeners.get(content);
            if (previous != null) {
                content.getViewTreeObserver().removeOnWindowFocusChangeListener(previous);
            }
            // The weak reference lets the activity be collected while the listener is still
            // registered. After that the listener does nothing.
            final WeakReference<Activity> activityRef = new WeakReference<>(activity);
            focusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    Activity current = activityRef.get();
                    if (current != null && PlotlineSdk.getInstance().getHasPermission()) {
                        refreshDebugPanel(current);
                    }
                }
            };
            focusListeners.put(content, focusListener);
            content.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        }
    }

    /**
     * Returns with a debug event when isSdkEnabled is true. Otherwise it sets the opted-out flag,
     * clears the stored anchor rectangle and schedules media preloading after the step's delay,
     * where FlowLoadCallback takes over.
     */
    public static void startFlow(Activity activity, Step step, FlowEventListener flowEventListener) {
        if (PlotlineSdk.getInstance().isSdkEnabled()) {
            DebugLog.sendDebugEvent(DebugEvent.PL_E_ACTIVE_CAMPAIGN_SHOWING, null);
            return;
        }

        PlotlineSdk.getInstance().setUserOptedOut(true);
        getInstance().anchorRect = null;
        PigeonMessages preloadTimer = new PigeonMessages(() -> {
            MediaPreloader.preload(activity, step, new FlowLoadCallback(activity, step, flowEventListener));
        }, step.delay);

        EventBus.schedule(preloadTimer);
    }

    /**
     * Grants debug permission and attaches the focus listener when device data maps key to true. A
     * missing key or false does nothing. A non-Boolean value throws a cast exception, which is
     * logged.
     */
    public static void checkAutoStartFlag(String key) {
        try {
            JSONObject sdkData = PlotlineSdk.getInstance().getDeviceData();
            if (sdkData != null && sdkData.has(key) && (Boolean) sdkData.get(key)) {
                PlotlineSdk.getInstance().setHasPermission(true);
                attachFocusListener(PlotlineSdk.getInstance().getCurrentActivity());
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Shows the debug panel if it is hidden and lays it out compact or full. The action button
     * hides the panel, then a scheduled task captures a screenshot, asks the element provider for
     * element JSON and runs ScreenshotTask, which is given a callback that shows the panel again.
     */
    public static void showDebugPanel(Activity activity) {
        try {
            boolean isCompact = DebugPanel.isCompactMode();
            final DebugPanel dialog = DebugPanel.create(activity);
            if (!dialog.isShowing()) dialog.show();
            if (isCompact) {
                dialog.applyCompactLayout();
            } else {
                dialog.applyFullLayout();
            }
            dialog.actionButton.setOnClickListener(view -> {
                if (dialog.isShowing()) dialog.dismiss();
                PigeonMessages delayTask = new PigeonMessages(() -> {
                    ElementTracker.getInstance().getScreenshotProvider().capture(activity, screenshot -> {
                        ElementTracker.getInstance().getElementProvider().registerJsonCallback(activity, new JsonCallback() {
                            @Override
                            public void onJsonReceived(JSONArray elements) {
                                new ScreenshotTask(activity, () -> dialog.show(), screenshot, elements).execute();
                            }
                        });
                    });
                }, 1);
                EventBus.schedule(delayTask);
            });

            // The title shows the current screen without the "a:" prefix and follows later screen
            // changes through the screen listener.
            TextView titleText = (TextView) dialog.findViewById(AppResources.IdRes.idSlotIU);
            titleText.setText(stripLegacyPrefix(PlotlineSdk.getInstance().getCurrentScreen()));

            PlotlineSdk.getInstance().setScreenListener(screen -> {
                titleText.setText(stripLegacyPrefix(screen));
            });
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void setLoadingDialog(ImagePopup imagePopup) {
        loadingDialog = imagePopup;
    }

    /**
     * The field is cleared only after dismiss returns normally. If dismiss throws, the popup stays
     * referenced.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public interface ResourceErrorListener {
        void onError(String error);
    }

}
