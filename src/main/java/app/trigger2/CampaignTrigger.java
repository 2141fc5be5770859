/*
 * Turns one tracked event into campaign triggers. trackEventInContext shortens the properties,
 * widens the event name into a set of matching names, feeds that set to the state store, forwards
 * it to the event queue and the server, and gathers the flows, studies and journeys keyed by any
 * of those names. checkEligibilityOnMain may first flush a dialog the event dismisses, then
 * checkEligibility asks CampaignConfig2 which campaigns to show and hands them to
 * triggerCampaigns. triggerCampaigns asks the server to pick one, records control and target group
 * events, and either stores the returned journey or flow or shows a study dialog on a resumed
 * activity.
 */
package app.trigger2;

import app.plotline.view.DebugEvent;
import app.plotline.view.DebugLog;
import app.plotline.view.MapBuilder;
import app.plotline.view.MediaPreloader;
import util.ViewUtils;

import app.poll.view.PollDialog;

import app.engagement.CampaignConfig2;
import app.engagement.ElementSelector;
import app.engagement.FlowCampaign;
import engagement.FrequencyCampaign;
import app.engagement.Question;
import app.engagement.StudyConfig;
import app.engagement.TrackedEvent;

import app.screenshot.EventBus;
import events.EventMatcher;
import app.screenshot.EventQueue;
import app.screenshot.PigeonMessages;

import app.engagement2.EventUpdateTask;
import tasks.WidgetUpdateTask;

import api.ApiCallback;
import plotline.api.PlotlineApi;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTrigger {
    /**
     * Unwraps ContextWrapper layers until an Activity is found; returns null for null input or
     * when the chain ends at a context that is not a wrapper, as the application context does.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * Convenience entry points with no properties or context; a null context later makes
     * getResumedActivity fall back to the SDK's current activity.
     */
    public static void trackSimpleEvent(String eventName) {
        trackEventInContext(eventName, null, null);
    }
    public static void trackEventWithProperties(String eventName, JSONObject properties) {
        trackEventInContext(eventName, properties, null);
    }
    public static void trackEventInContext(String eventName, JSONObject properties, Context context) {
        // Every later step uses this shortened copy rather than the caller's object, and the code
        // treats it as possibly null before each use.
        JSONObject shortProperties = ViewUtils.copyShortValues(properties);
        // Unless getDebugEnabled returns true, the event is only stored as a recent event and none
        // of the steps below run.
        if (!PlotlineSdk.getInstance().getDebugEnabled()) {
            PlotlineSdk.getInstance().addRecentEvent(eventName, shortProperties);
            return;
        }
        PlotlineSdk sdk = PlotlineSdk.getInstance();

        // figure out list of matching events to eventName plus properties
        Set<String> sameEvents = new HashSet<>();
        // The event's own name is always in the set, so the lookups below cover it even when no
        // pending event matches.
        sameEvents.add(eventName);
        // With screen auto-tracking on, names outside the allowed step types are reported as
        // custom events with their property keys only, e.g. properties plan and seats send the
        // list [plan, seats] in the order JSONObject.keys gives.
        if (sdk.isAutoTrackScreens() && !sdk.getAllowedStepTypes().contains(eventName)) {
            ArrayList<String> propertiesList = new ArrayList<>();
            if (shortProperties != null) {
                Iterator<String> keyList = shortProperties.keys();
                while (keyList.hasNext()) {
                    propertiesList.add(keyList.next());
                }
            }
            PlotlineApi.sendCustomEvent(eventName, propertiesList, null, null);
        }
        // Pending event definitions stored for this name are matched against the properties, and
        // each matching name returned is added to the set; without properties no extra names are
        // added.
        if (shortProperties != null && sdk.getPendingEvents().size() > 0) {
            List<JSONObject> pendingList = sdk.getPendingEvents().get(eventName);
            if (pendingList != null && pendingList.size() > 0) {
                sameEvents.addAll(EventMatcher.match(pendingList, shortProperties));
            }
        }
        // The state store sees the full name set before any forwarding, with fromStart false.
        sdk.getStateStore().processEvents(context, sameEvents, false);
        String pushMode = sdk.getPushMode();
        // Forwarding runs only when push mode is ALL or SELECTED, or when some hidden step names
        // exist.
        if (pushMode.equals("ALL") || pushMode.equals("SELECTED") || sdk.getHiddenSteps().size() > 0) {
            JSONArray eventList = new JSONArray();
            try {
                for (String sameEvent : sameEvents) {
                    JSONObject event = new JSONObject();
                    event.put("eventName", sameEvent);
                    // Properties go only on the entry for the original name; derived names are
                    // sent with eventName alone, e.g. purchase plus a derived big_purchase gives
                    // one entry with properties and one without.
                    if (shortProperties != null && eventName.equals(sameEvent)) {
                        event.put("properties", shortProperties);
                    }
                    // hidden tracking
                    if (sdk.getHiddenSteps().contains(sameEvent)) {
                        eventList.put(event);
                        continue;
                    }
                    // push / widget tracking
                    if (pushMode.equals("ALL")) {
                        EventQueue.enqueue(new TrackedEvent(event));
                    } else if (pushMode.equals("SELECTED") && sdk.getHiddenFlowIds().contains(sameEvent)) {
                        EventQueue.enqueue(new TrackedEvent(event));
                    }
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            // One request per tracked event carries the whole batch; a non-empty
            // data.updatedWidgets in the reply is posted as a WidgetUpdateTask, while errors or a
            // missing data object are ignored.
            if (eventList.length() > 0) {
                PlotlineApi.sendEvents(eventList, new ApiCallback() {
                    @Override public void onError() {}
                    @Override public void onSuccess(JSONObject response) {
                        try {
                            JSONArray widgetUpdates = response.getJSONObject("data").optJSONArray("updatedWidgets");
                            if (widgetUpdates != null && widgetUpdates .length() > 0) {
                                EventBus.post(new WidgetUpdateTask(widgetUpdates, true, true));
                            }
                        } catch (Exception ignored) { }
                    }
                });
            }
        }
        // update event queue
        EventBus.post(new EventUpdateTask(eventName, sameEvents, shortProperties));

        // assemble eligible campaigns
        Set<String> studyTriggers = new HashSet<>();
        // Each of the three lookups unions ids across every matched name, so an id reached by two
        // names appears once; a null set for a key is skipped.
        for (String event : sameEvents) {
            if (sdk.getUserProperties().eventToStudyIds.containsKey(event)) {
                Set<String> states = sdk.getUserProperties().eventToStudyIds.get(event);
                if (states != null) {
                    studyTriggers.addAll(states);
                }
            }
        }
        Set<String> flowTriggers = new HashSet<>();
        for (String event : sameEvents) {
            if (sdk.getStateStore().flowIdsByTrigger.containsKey(event)) {
                Set<String> states = sdk.getStateStore().flowIdsByTrigger.get(event);
                if (states != null) {
                    flowTriggers.addAll(states);
                }
            }
        }
        Set<String> freqCapTriggers = new HashSet<>();
        for (String event : sameEvents) {
            if (sdk.getFrequencyCaps().triggers.containsKey(event)) {
                Set<String> freqCaps = sdk.getFrequencyCaps().triggers.get(event);
                if (freqCaps != null) {
                    freqCapTriggers.addAll(freqCaps);
                }
            }
        }
        // Campaigns are listed flows first, then studies, then journeys, but inside each group the
        // order comes from a HashSet and is not fixed.
        List<CampaignConfig2> campaignList = new ArrayList<>();
        // add eligible flows without a client element
        if (flowTriggers.size() > 0) {
            for (String stateId : flowTriggers) {
                FlowCampaign flow = sdk.getStateStore().flowsById.get(stateId);
                // Flows with a client element id or a valid element selector are left out of this
                // list.
                if (flow != null && flow.clientElementId.isEmpty() && !ElementSelector.isValid(flow.clientElementSelector)) {
                    campaignList.add(flow);
                }
            }
        }
        // add eligible studies
        if (studyTriggers.size() > 0) {
            for (String campaignId : studyTriggers) {
                StudyConfig study = sdk.getUserProperties().studies.get(campaignId);
                // Ids without a loaded config are skipped here, and the same holds for journeys
                // below.
                if (study == null) {
                    continue;
                }
                campaignList.add(study);
            }
        }
        // add eligible journeys
        if (freqCapTriggers.size() > 0) {
            for (String journeyId : freqCapTriggers) {
                FrequencyCampaign journey = sdk.getFrequencyCaps().campaigns.get(journeyId);
                if (journey == null) {
                    continue;
                }
                campaignList.add(journey);
            }
        }
        // attempt to trigger eligible campaigns
        checkEligibilityOnMain(campaignList, eventName, sameEvents, shortProperties, context);
    }

    /**
     * Does nothing for an empty list; otherwise CampaignConfig2.submitTriggers decides what to
     * show, and only a non-empty show list reaches triggerCampaigns, always with fromStart false,
     * with exceptions logged inside the callback.
     */
    public static void checkEligibility(List<CampaignConfig2> campaignList, String eventName, Set<String> sameEvents, JSONObject shortProperties, Context context) {
        if (campaignList.size() > 0) {
            DebugLog.logMessage("Eligibility check start with " +  campaignList.size() + " campaigns");
            CampaignConfig2.submitTriggers(campaignList, (showList, stateCheckList) -> {
                if (showList.size() != 0) {
                    try {
                        DebugLog.logMessage("Campaign Trigger start with " + showList.size() + " campaigns");
                        triggerCampaigns(showList, eventName, sameEvents, shortProperties, context, false);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });
        }
    }

    public static void triggerCampaigns(List<CampaignConfig2> showList, String eventName, Set<String> sameEvents, JSONObject shortProperties, Context context, boolean fromStart) {
        // Nothing is triggered for an empty list or while isSdkEnabled returns true.
        if (showList.isEmpty() || PlotlineSdk.getInstance().isSdkEnabled()) {
            return;
        }
        // Over the session limit, only campaigns flagged ignoreFreqCap go on, e.g. three campaigns
        // with one flagged leaves one; with none flagged the method returns.
        if (PlotlineSdk.getInstance().isSessionLimitReached()) {
            DebugLog.logMessage("Exceeded Session Campaign Limit");
            List<CampaignConfig2> ignoreFreqCapCampaigns = new ArrayList<>();
            for (CampaignConfig2 campaign: showList) {
                if (campaign.ignoreFreqCap) {
                    ignoreFreqCapCampaigns.add(campaign);
                }
            }
            showList = ignoreFreqCapCampaigns;
            if (showList.isEmpty()) {
                return; //return if nothing to trigger
            }
        }
        // Timing starts here, before the server request; the response handlers call stopTiming or
        // endTiming with the chosen id.
        ViewUtils.recordStartTimes(showList);
        ViewUtils.showFirstPopup(showList);
        // The server picks what to show; everything below runs in its response callback, and a
        // JSONException from any missing field is logged and ends the handling.
        PlotlineApi.triggerJourneys(showList, eventName, shortProperties, response -> {
            try {
                JSONObject body = response.getJSONObject("data");
                String campaignType = body.getString("campaignType");
                DebugLog.logMessage("Campaign trigger response received with " + campaignType);
                // Control group events are tracked for each id in newJourneysNotEntered and
                // newFlowsNotShown before the switch, so they are recorded even if the branch
                // below fails.
                if (body.has("newJourneysNotEntered")) {
                    JSONArray journeyList = body.getJSONArray("newJourneysNotEntered");
                    for (int i = 0; i < journeyList.length(); i++) {
                        JSONObject journeyEx = new JSONObject();
                        journeyEx.put("journeyId", journeyList.getString(i));
                        ViewUtils.trackEvent("Plotline Control Group Assigned", journeyEx, null);
                    }
                }
                // send control group for flows not shown
                JSONArray flowList;
                if (body.has("newFlowsNotShown")) {
                    flowList = body.getJSONArray("newFlowsNotShown");
                    for (int i = 0; i < flowList.length(); i++) {
                        JSONObject journeyEx = new JSONObject();
                        journeyEx.put("flowId", flowList.getString(i));
                        ViewUtils.trackEvent("Plotline Control Group Assigned", journeyEx, null);
                    }
                }
                // A campaignType matching no case ends handling after the control group events.
                switch (campaignType) {
                    case "JOURNEY":
                        // For a journey, it is entered, tagged with the locally known labels if
                        // any, and its nextFlow is added to the state store as a one-element
                        // array.
                        JSONObject journeyData = body.getJSONObject("journeyData");
                        JSONObject flowData = journeyData.getJSONObject("nextFlow");
                        String journeyId = flowData.getString("journeyId");
                        DebugLog.sendDebugEvent(DebugEvent.PL_I_RESPONSE_RECEIVED, MapBuilder.mapOf("journeyId", journeyId));
                        PlotlineSdk.getInstance().getFrequencyCaps().enterJourney(journeyId);
                        FrequencyCampaign journey = PlotlineSdk.getInstance().getFrequencyCaps().campaigns.get(journeyId);
                        JSONObject labels = journey != null ? journey.labels : null;
                        ViewUtils.trackEvent("Plotline Target Group Assigned", new JSONObject().put("journeyId", journeyId), labels);
                        JSONArray flows = new JSONArray();
                        flows.put(flowData);
                        PlotlineSdk.getInstance().getStateStore().addFlows(flows);
                        break;
                    case "FLOW":
                        JSONObject data = body.getJSONObject("flowData");
                        String flowId = data.getString("flowId");
                        String parentJourneyId = null;
                        // For a flow, journeyId is optional; when present the flow stops being
                        // pending and is stored under that journey, otherwise parentJourneyId
                        // stays null.
                        ViewUtils.stopTiming(flowId);
                        if (data.has("journeyId")) {
                            parentJourneyId = data.getString("journeyId");
                            PlotlineSdk.getInstance().getStateStore().removePendingFlow(flowId);
                        }
                        DebugLog.sendDebugEvent(DebugEvent.PL_I_RESPONSE_RECEIVED, MapBuilder.mapOf("journeyId", parentJourneyId, "flowId", flowId));
                        JSONArray steps = data.getJSONArray("flowSteps");
                        PlotlineSdk.getInstance().getStateStore().addFlow(flowId, parentJourneyId, steps);
                        // The flow is added before processEvents re-runs the matched names, so it
                        // can react to the event that triggered it; fromStart is passed through.
                        PlotlineSdk.getInstance().getStateStore().processEvents(context, sameEvents, fromStart);
                        JSONObject flowLabels = new JSONObject();
                        // Labels are stored on the local flow only if it exists; otherwise the
                        // target group event gets an empty label object.
                        if (data.has("labels")) {
                            FlowCampaign flow = PlotlineSdk.getInstance().getStateStore().flowsById.get(flowId);
                            if (flow != null) {
                                flowLabels = data.getJSONObject("labels");
                                flow.labels = flowLabels;
                            }
                        }
                        // track event for target assigned
                        JSONObject targetParams = new JSONObject().put("flowId", flowId);
                        if (parentJourneyId != null){
                            targetParams.put("journeyId", parentJourneyId);
                        }
                        ViewUtils.trackEvent("Plotline Target Group Assigned", targetParams, flowLabels);
                        break;
                    case "STUDY":
                        // For a study without a thank-you screen the default text is used; a study
                        // with zero questions returns here and is neither shown nor tracked as
                        // shown.
                        JSONObject studyData = body.getJSONObject("studyData");
                        String studyId = studyData.getString("studyId");
                        ViewUtils.stopTiming(studyId);
                        DebugLog.sendDebugEvent(DebugEvent.PL_I_RESPONSE_RECEIVED, MapBuilder.mapOf("studyId", studyId));
                        boolean showThankYou = studyData.getBoolean("showThankYouScreen");
                        String thankYouScreenText = showThankYou ? studyData.getString("thankYouScreenText") : "Thanks for your input!";
                        JSONArray questionsJSONArray = studyData.getJSONArray("questions");
                        final List<Question> questions = Question.parseList(questionsJSONArray);
                        if (questions.size() == 0) {
                            return;
                        }
                        // hidePlotline counts as false when absent, while delay and the other
                        // fields read with get must be present or handling ends.
                        Boolean hideBranding = studyData.has("hidePlotline") && studyData.getBoolean("hidePlotline")
                                ? Boolean.TRUE : Boolean.FALSE;
                        Integer delay = studyData.getInt("delay");
                        if (studyData.has("labels")) {
                            StudyConfig study = PlotlineSdk.getInstance().getUserProperties().studies.get(studyId);
                            if (study != null) {
                                study.labels = studyData.getJSONObject("labels");
                            }
                        }
                        // The dialog work is posted through the EventBus with the response's
                        // delay, so the resumed activity is looked up when it runs, not when the
                        // response arrives.
                        EventBus.post(new PigeonMessages(() -> {
                            Activity currentActivity = getResumedActivity(context);
                            // With no resumed activity, or while isSdkEnabled returns true, a
                            // debug event is sent and the study is skipped.
                            if (currentActivity == null || PlotlineSdk.getInstance().isSdkEnabled()) {
                                DebugLog.sendDebugEvent(DebugEvent.PL_E_ACTIVE_CAMPAIGN_SHOWING, MapBuilder.mapOf("studyId", studyId));
                                return;
                            }
                            // The session count rises before loading, so the study is counted even
                            // if the media preload later fails.
                            PlotlineSdk.getInstance().incrementSessionCount();
                            try {
                                FlowManager.getInstance().dismissLoadingDialog();
                                PollDialog loaderSettings = PollDialog.create(
                                        currentActivity,
                                        studyId,
                                        questions,
                                        showThankYou,
                                        thankYouScreenText,
                                        hideBranding
                                );
                                // Set to true before the preload and reset to false only in
                                // onFailed.
                                PlotlineSdk.getInstance().setUserOptedOut(true);
                                MediaPreloader.preload(currentActivity, questions, new MediaPreloader.PreloadCallback() {
                                    // Shows the dialog, then tracks Plotline Study Shown with
                                    // apiTime and loadTime from endTiming, each added only when
                                    // not null.
                                    @Override
                                    public void onLoaded() {
                                        try {
                                            loaderSettings.show();
                                            StudyConfig study = PlotlineSdk.getInstance().getUserProperties().studies.get(studyId);
                                            JSONObject labels = study != null ? study.labels : null;
                                            JSONObject params = new JSONObject();
                                            params.put("studyId", studyId);
                                            Pair<Long, Long> timePair = ViewUtils.endTiming(studyId);
                                            if (timePair != null) {
                                                if (timePair.first != null) {
                                                    params.put("apiTime", timePair.first);
                                                }
                                                if (timePair.second != null) {
                                                    params.put("loadTime", timePair.second);
                                                }
                                            }
                                            ViewUtils.trackEvent("Plotline Study Shown", params, labels);
                                        } catch (Exception e) {
                                            DebugLog.logException(e);
                                        }
                                    }

                                    @Override
                                    public void onFailed(String message) {
                                        DebugLog.logMessage("Failed to load campaign: " + message);
                                        DebugLog.sendDebugEvent(DebugEvent.PL_E_RESOURCE_LOADING_FAILED, MapBuilder.mapOf("studyId", studyId));
                                        PlotlineSdk.getInstance().setUserOptedOut(false);
                                    }
                                });
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        }, delay)); // delay
                        break;
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        });
    }

    /**
     * Uses the given context, or the SDK's current activity when it is null; a FragmentActivity
     * counts only in STARTED or RESUMED state, while other activities are returned without a state
     * check.
     */
    public static Activity getResumedActivity(Context context) {
        Activity currentActivity = context != null ? findActivity(context) : findActivity(PlotlineSdk.getInstance().getCurrentActivity());
        if (currentActivity != null && currentActivity instanceof FragmentActivity) {
            // Activity has lifecycle
            ComponentActivity fragmentActivity = (FragmentActivity) currentActivity;
            if (fragmentActivity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED &&
                fragmentActivity.getLifecycle().getCurrentState() != Lifecycle.State.STARTED) {
                currentActivity = null;
            }
        }
        return currentActivity;
    }

    /**
     * Runs checkEligibility on the calling thread unless the active flow has a dismiss event among
     * the matched names; then, e.g. dismissEvents [checkout] with names {checkout, x}, it posts to
     * the main thread, flushes the pending update when isSdkEnabled returns true, and checks
     * eligibility there.
     */
    public static void checkEligibilityOnMain(List<CampaignConfig2> campaignList, String eventName, Set<String> sameEvents, JSONObject shortProperties, Context context) {
        try {
            String currentStepSession = PlotlineSdk.getInstance().getStateStore().activeFlowId;
            CampaignConfig2 activeDisplaying = PlotlineSdk.getInstance().getStateStore().getFlow(currentStepSession);
            // check if event matches a dismiss event
            if (activeDisplaying == null || Collections.disjoint(activeDisplaying.dismissEvents, sameEvents)) {
                checkEligibility(campaignList, eventName, sameEvents, shortProperties, context);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (PlotlineSdk.getInstance().isSdkEnabled()) {
                         ActivityTracker.sendPendingUpdate();
                    }
                    checkEligibility(campaignList, eventName, sameEvents, shortProperties, context);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
