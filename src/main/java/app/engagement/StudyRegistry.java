package app.engagement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.plotline.view.DebugLog;

/*
Holds the loaded studies in memory, keyed by study id, and maps each trigger event to the ids of its studies
 */
public class StudyRegistry {

    public Map<String, StudyConfig> studies;
    public Map<String, Set<String>> eventToStudyIds;

    public StudyRegistry() {
        studies = new HashMap<>();
        eventToStudyIds = new HashMap<>();
     }

     /**
      * Empties studies and the event to study id map built from them.
      */
     public void clearStudies() {
        if (studies != null && studies.size() > 0) {
            studies.clear();
            eventToStudyIds.clear();
        }
    }

    public void loadStudies(JSONArray studyList){
        for (int i = 0; i < studyList.length(); i++) {
            // A non-object entry throws here and is skipped. The remaining entries are still
            // loaded.
            try {
                JSONObject studyJson = studyList.getJSONObject(i);
                StudyConfig study = new StudyConfig(studyJson);
                // Studies whose constructor stopped before studyId have an empty id and are
                // skipped.
                if (study.id == null || study.triggerEvents == null || study.userFilters == null || study.id.equals("")) {
                    continue;
                }
                // Add to the studies map
                studies.put(study.id, study);

                for (String event : study.triggerEvents) {
                    if (!eventToStudyIds.containsKey(event)) {
                        eventToStudyIds.put(event, new HashSet<>());
                    }
                    eventToStudyIds.get(event).add(study.id);
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
    }

}
