package app.screenshot;

import java.util.HashSet;
import java.util.Set;

import app.engagement.FlowCampaign;

/**
 * Keeps the ids of the loaded decision flows.
 */
public class DecisionFlowHandler {
    public static final Set<String> decisionFlowIds = new HashSet<>();

    public static void handleDecisionFlow(FlowCampaign flow) {
        decisionFlowIds.add(flow.id);
    }
}
