package app.engagement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.plotline.view.DebugLog;
import engagement.FrequencyCampaign;

/**
 * Holds the loaded journeys by id, maps each trigger event to their ids, and keeps the journeys
 * the user has entered.
 */
public class FrequencyCaps {
    public Map<String, FrequencyCampaign> campaigns = new HashMap<>();
    public Map<String, Set<String>> triggers = new HashMap<>();
    public Set<String> enteredJourneys = new HashSet<>();

    public void clearJourneys() {
        campaigns.clear();
        triggers.clear();
    }

    public void loadJourneys(JSONArray journeys) {
        for (int i = 0; i < journeys.length(); i++) {
            try {
                FrequencyCampaign journey = new FrequencyCampaign(journeys.getJSONObject(i));
                if (journey.id.isEmpty()) {
                    continue;
                }
                campaigns.put(journey.id, journey);
                for (String event : journey.triggerEvents) {
                    if (!triggers.containsKey(event)) {
                        triggers.put(event, new HashSet<>());
                    }
                    triggers.get(event).add(journey.id);
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * An entered journey no longer triggers; its flows come from the server.
     */
    public void enterJourney(String journeyId) {
        enteredJourneys.add(journeyId);
        for (Set<String> ids : triggers.values()) {
            ids.remove(journeyId);
        }
    }
}
