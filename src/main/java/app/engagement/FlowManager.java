/*
 * Tracks flow campaigns and runs one active flow step by step. addFlows indexes campaigns by id
 * and by trigger event, and addFlow loads the steps of the flow to run. processEvents decides from
 * the current step's triggers and element targeting whether to show it. showCurrentStep hands the
 * step to app.trigger2.FlowManager, whose callbacks later advance stepIndex, jump it to a
 * skipped-to step, or clear the steps.
 */
package app.engagement;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

import plotline.api.PlotlineApi;
import app.plotline.view.DebugEvent;
import app.plotline.view.DebugLog;
import app.plotline.view.MapBuilder;
import app.screenshot.DecisionFlowHandler;
import app.trigger2.CampaignTrigger;
import app.trigger2.PlotlineSdk;
import app.video.ElementTracker;
import app.video.ResponseCallback;

public class FlowManager {
    public Map<String, FlowCampaign> flowsById = new ConcurrentHashMap<>();
    public Map<String, Set<String>> flowIdsByTrigger = new HashMap<>();
    public ArrayList<Step> steps = new ArrayList<>();
    /**
     * Index into steps of the next step to show; it equals steps.size() once every step has been
     * shown.
     */
    public Integer stepIndex = 0;
    public String activeFlowId = "";
    public String activeJourneyId = "";

    public FlowManager() {

    }

    /**
     * Returns null once stepIndex has reached the end, for example with 2 steps and stepIndex 2.
     */
    public Step getCurrentStep() {
        if (this.steps == null || this.stepIndex == null || this.steps.size() <= this.stepIndex) {
            return null;
        }
        return this.steps.get(this.stepIndex);
    }

    /**
     * Returns the step that was current and moves past it; at the end it returns null and leaves
     * stepIndex unchanged.
     */
    public Step advanceStep() {
        Step step = getCurrentStep();
        if (step == null) {
            return null;
        }
        this.stepIndex++;
        return step;
    }

    public boolean isFirstStep(String stepId) {
        return (this.steps != null && !this.steps.isEmpty()) && this.steps.get(0).stepId.equals(stepId);
    }

    /**
     * Starts running a flow's steps unless the same flow still has steps left to show, in which
     * case the current position is kept.
     */
    public void addFlow(String flowId, String journeyId, JSONArray stepsJson) {
        // While PlotlineSdk reports isSdkEnabled(), no flow is loaded and only a debug event is
        // sent.
        if (PlotlineSdk.getInstance().isSdkEnabled()) {
            DebugLog.sendDebugEvent(DebugEvent.PL_E_ACTIVE_CAMPAIGN_SHOWING, MapBuilder.mapOf("flowId", flowId, "journeyId", journeyId));
            return;
        }
        if (this.steps.size() > this.stepIndex && this.activeFlowId.equals(flowId)) {
            DebugLog.sendDebugEvent(DebugEvent.PL_E_FLOW_ALREADY_ACTIVE, MapBuilder.mapOf("flowId", flowId, "journeyId", journeyId));
        } else {
            resetSteps();
            this.activeFlowId = flowId;
            this.activeJourneyId = journeyId;
            for (int i = 0; i < stepsJson.length(); i++) {
                try {
                    Step step = new Step(stepsJson.getJSONObject(i));
                    // Invalid steps and entries that fail to parse are skipped, so steps may hold
                    // fewer entries than stepsJson.
                    if (step.valid) {
                        (this.steps).add(step);
                    }
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    public FlowCampaign getFlow(String flowId) {
        return this.flowsById.get(flowId);
    }

    /**
     * Registers each parsed flow by id and under each of its trigger events; a repeated id
     * replaces the stored campaign, while trigger sets only gain ids.
     */
    public void addFlows(JSONArray flowsJson) {
        int i = 0;
        while (i < flowsJson.length()) {
            try {
                FlowCampaign flow = new FlowCampaign(flowsJson.getJSONObject(i));
                // FlowCampaign stops at its first JSON error, so required fields may be null; such
                // flows, and ones with an empty id, are not registered.
                if (flow.id != null && flow.triggerEvents != null && flow.userFilters != null && flow.flowType != null && (flow.clientElementId != null || ElementSelector.isValid(flow.clientElementSelector))) {
                    if (!flow.id.equals("")) {
                        this.flowsById.put(flow.id, flow);
                        for (String trigger : flow.triggerEvents) {
                            if (!this.flowIdsByTrigger.containsKey(trigger)) {
                                this.flowIdsByTrigger.put(trigger, new HashSet<>());
                            }
                            this.flowIdsByTrigger.get(trigger).add(flow.id);
                        }
                        if (flow.flowType.equals("DECISION")) {
                            DecisionFlowHandler.handleDecisionFlow(flow);
                        }
                    }
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            i++;
        }
    }

    /**
     * Unlinks a flow from each of its triggers so events no longer reach it; the campaign stays in
     * flowsById, reachable through getFlow, unless it has no trigger events.
     */
    public void removePendingFlow(String flowId) {
        FlowCampaign flow;
        if (flowId != null && this.flowsById.containsKey(flowId) && (flow = this.flowsById.get(flowId)) != null && flow.triggerEvents != null) {
            for (String trigger : flow.triggerEvents) {
                if (this.flowIdsByTrigger.containsKey(trigger) && this.flowIdsByTrigger.get(trigger).contains(flow.id)) {
                    this.flowIdsByTrigger.get(trigger).remove(flow.id);
                }
            }
            if (flow.triggerEvents.size() == 0) {
                this.flowsById.remove(flowId);
            }
        }
    }

    public void clearFlows() {
        if (this.flowsById != null && this.flowsById.size() > 0) {
            this.flowsById.clear();
            this.flowIdsByTrigger.clear();
        }
    }

    public void resetSteps() {
        this.steps.clear();
        this.stepIndex = 0;
    }

    /**
     * Element events show a step that has triggers at once. Other event sets must share a trigger
     * with the step, and the step must have no element target. With no events, an element-targeted
     * step is shown only if the current screen is among its triggers and the element is found.
     */
    public void processEvents(final Context context, final Set<String> events, boolean isElementEvent) {
        final Activity currentActivity = CampaignTrigger.getResumedActivity(context);
        if (currentActivity == null || PlotlineSdk.getInstance().isSdkEnabled()) {
            DebugLog.sendDebugEvent(DebugEvent.PL_E_NULL_ACTIVITY_OR_ACTIVE_CAMPAIGN, null);
            return;
        }
        Step currentStep = getCurrentStep();
        // The final else branch is taken only for a step with no triggers, no element id, no valid
        // selector and a null event set.
        if (currentStep == null || currentStep.triggerEvents.size() != 0 || !currentStep.clientElementId.isEmpty() || ElementSelector.isValid(currentStep.elementSelector) || events != null) {
            if (currentStep == null || currentStep.triggerEvents.size() == 0) {
                DebugLog.sendDebugEvent(DebugEvent.PL_E_EMPTY_STEP_OR_EMPTY_TRIGGERS, null);
            } else if (isElementEvent) {
                showCurrentStep(currentActivity);
            } else if (events != null) {
                boolean hasClientElementId;
                boolean hasElementSelector;
                if (currentStep.clientElementId.isEmpty()) {
                    hasClientElementId = false;
                } else {
                    hasClientElementId = true;
                }
                if (ElementSelector.isValid(currentStep.elementSelector)) {
                    hasElementSelector = true;
                } else {
                    hasElementSelector = false;
                }
                if (hasClientElementId || hasElementSelector) {
                    DebugLog.sendDebugEvent(DebugEvent.PL_E_NON_ELEMENT_HAS_ELEMENT_IDS, MapBuilder.mapOf("stepId", Step.getStepId(currentStep), "flowId", this.activeFlowId));
                    return;
                }
                // Example: step triggers {a, b} and events {b, c} intersect to {b}, so the step is
                // shown; events {c} alone give an empty set and a mismatch event.
                Set<String> intersectingEvents = new HashSet<>(currentStep.triggerEvents);
                intersectingEvents.retainAll(events);
                if (intersectingEvents.isEmpty()) {
                    DebugLog.sendDebugEvent(DebugEvent.PL_E_TRIGGER_EVENT_MISMATCH, MapBuilder.mapOf("stepId", Step.getStepId(currentStep), "flowId", this.activeFlowId));
                    return;
                } else {
                    showCurrentStep(currentActivity);
                    return;
                }
            } else if (!currentStep.clientElementId.isEmpty() || ElementSelector.isValid(currentStep.elementSelector)) {
                String currentScreenName = PlotlineSdk.getInstance().getCurrentScreen();
                if (currentStep.triggerEvents.contains(currentScreenName)) {
                    // The element provider answers through a callback; a null RectPair means the
                    // element is not shown, and the step stays current.
                    ElementTracker.getInstance().getElementProvider().showInterstitial(currentActivity, currentStep.clientFragmentId, currentStep.clientElementId, currentStep.elementSelector, new ResponseCallback() {
                        @Override
                        public void onResponse(RectPair element) {
                            if (element != null) {
                                FlowManager.this.showCurrentStep(currentActivity);
                            } else {
                                DebugLog.sendDebugEvent(DebugEvent.PL_E_ELEMENT_NOT_VISIBLE, MapBuilder.mapOf("stepId", Step.getStepId(currentStep), "flowId", FlowManager.this.activeFlowId));
                            }
                        }
                    });
                } else {
                    DebugLog.sendDebugEvent(DebugEvent.PL_E_PAGE_NOT_IN_STEP_TRIGGERS, MapBuilder.mapOf("stepId", Step.getStepId(currentStep), "flowId", this.activeFlowId));
                }
            } else {
                DebugLog.sendDebugEvent(DebugEvent.PL_E_MISSING_ELEMENT_ID_OR_SELECTOR, MapBuilder.mapOf("stepId", Step.getStepId(currentStep), "flowId", this.activeFlowId));
            }
        } else {
            // A step without triggers or element targeting is shown right away
            showCurrentStep(currentActivity);
        }
    }

    /**
     * stepIndex is not moved here; it advances only when app.trigger2.FlowManager reports the step
     * shown through the listener.
     */
    public void showCurrentStep(Activity activity) {
        final Step stepToShow = getCurrentStep();
        if (stepToShow == null) {
            DebugLog.sendDebugEvent(DebugEvent.PL_E_NO_ACTIVE_STEP, null);
            return;
        }
        DebugLog.logMessage("Showing Flow Step " + stepToShow.stepId);
        app.trigger2.FlowManager.startFlow(activity, stepToShow, new app.trigger2.FlowManager.FlowEventListener() {
            @Override
            public void onStepShown(String stepId) {
                // Showing the first step of a flow increments the SDK session count.
                if (FlowManager.this.isFirstStep(stepId)) {
                    PlotlineSdk.getInstance().incrementSessionCount();
                }
                FlowManager.this.advanceStep();
                DebugLog.logMessage("Shown Flow Step " + stepId);
                // The last-step flag is read after advanceStep, so it is true when the step just
                // shown was the final one: with 3 steps, showing index 2 makes stepIndex 3.
                PlotlineApi.trackFlow(FlowManager.this.activeFlowId, stepId, FlowManager.this.activeJourneyId, "show", "", FlowManager.this.steps.size() == FlowManager.this.stepIndex, null, null, null);

            }

            @Override
            public void onStepEnd(String campaignId) {
                // Clearing the steps makes getCurrentStep return null, and a later addFlow for the
                // same flow id loads it again.
                FlowManager.this.resetSteps();
            }

            @Override
            public void onStepSkipped(String campaignId, String stepId2) {
                // Moves stepIndex to the first step with the given id; if no step matches, the
                // position is left unchanged.
                for (int i = 0; i < FlowManager.this.steps.size(); i++) {
                    if ((FlowManager.this.steps.get(i)).stepId.equals(stepId2)) {
                        FlowManager.this.stepIndex = i;
                        return;
                    }
                }
            }
        });
    }
}
