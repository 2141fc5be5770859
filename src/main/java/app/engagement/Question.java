/*
 * Turns one question of a study's JSON into typed fields; each optional key is read over the value
 * its field was initialised with, so absent keys leave those values in place. parseList builds a
 * study's list through this constructor and skips entries that throw, and mockQuestions feeds
 * three fixed entries through parseList.
 */
package app.engagement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.plotline.view.DebugLog;

/**
 * One question of a study. Only id and type are required; the other keys keep their defaults.
 */
public class Question {
    public String id = "";
    public String type = "";
    public String title = "";
    public String description = "";
    public String imageUrl = "";
    public int imageWidth = 0;
    public boolean hideClose = false;
    public boolean hideImage = false;
    public boolean requiresAnswer = false;
    public String buttonText = "Submit";
    public String hint = "";
    /**
     * options and smileys stay raw JSON arrays; only the string lists below are converted.
     */
    public JSONArray options = new JSONArray();
    public JSONArray smileys = new JSONArray();
    public String leftLabel = "";
    public String rightLabel = "";
    public boolean colored = false;
    public int minValue = 0;
    public int maxValue = 10;
    public List<String> optionColors = new ArrayList<>();
    public List<String> labels = new ArrayList<>();
    public String colorHigh = "#2E7D32";
    public String colorMid = "#F9A825";
    public String colorLow = "#C62828";

    public Question(JSONObject json) throws JSONException {
        // getString throws JSONException when questionId or questionType is absent, which
        // parseList catches to skip the question.
        this.id = json.getString("questionId");
        this.type = json.getString("questionType");
        this.title = json.optString("title", title);
        this.description = json.optString("description", description);
        this.imageUrl = json.optString("imageUrl", imageUrl);
        this.imageWidth = json.optInt("imageWidth", imageWidth);
        this.hideClose = json.optBoolean("hideClose", hideClose);
        this.hideImage = json.optBoolean("hideImage", hideImage);
        this.requiresAnswer = json.optBoolean("requiresAnswer", requiresAnswer);
        this.buttonText = json.optString("buttonText", buttonText);
        this.hint = json.optString("hint", hint);
        // optJSONArray first checks that the key holds an array, so getJSONArray cannot throw;
        // otherwise the empty array stays.
        if (json.optJSONArray("options") != null) this.options = json.getJSONArray("options");
        if (json.optJSONArray("smileys") != null) this.smileys = json.getJSONArray("smileys");
        this.leftLabel = json.optString("leftLabel", leftLabel);
        this.rightLabel = json.optString("rightLabel", rightLabel);
        this.colored = json.optBoolean("colored", colored);
        // The range is taken as given; with neither key it runs from 0 to 10.
        this.minValue = json.optInt("minValue", minValue);
        this.maxValue = json.optInt("maxValue", maxValue);
        // Unlike options, these lists are always replaced, by an empty list when the key is
        // missing or not an array.
        this.optionColors = strings(json.optJSONArray("optionColors"));
        this.labels = strings(json.optJSONArray("labels"));
        this.colorHigh = json.optString("colorHigh", colorHigh);
        this.colorMid = json.optString("colorMid", colorMid);
        this.colorLow = json.optString("colorLow", colorLow);
    }

    /**
     * Converts each entry with optString, so a number 3 becomes "3"; a null array gives an empty
     * list.
     */
    public static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Entries that fail to parse are logged and left out.
     */
    public static List<Question> parseList(JSONArray questions) {
        List<Question> list = new ArrayList<>();
        // Questions keep their input order; an entry that is not an object makes getJSONObject
        // throw and is skipped the same way.
        for (int i = 0; i < questions.length(); i++) {
            try {
                list.add(new Question(questions.getJSONObject(i)));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        return list;
    }

    /**
     * One question of each kind, for previewing the study screens.
     */
    public static List<Question> mockQuestions() {
        try {
            // Each mock entry carries questionId and questionType, so parseList keeps all three: a
            // coloured NPS scale, a single choice with two options and a text question.
            return parseList(new JSONArray()
                    .put(new JSONObject().put("questionId", "mock-1").put("questionType", "SCALE_NPS").put("title", "How likely are you to recommend us?")
                            .put("colored", true).put("leftLabel", "Not likely").put("rightLabel", "Very likely"))
                    .put(new JSONObject().put("questionId", "mock-2").put("questionType", "MCQ_SINGLE_CHOICE").put("title", "What brought you here?")
                            .put("options", new JSONArray().put(new JSONObject().put("optionId", "a").put("optionText", "Investing"))
                                    .put(new JSONObject().put("optionId", "b").put("optionText", "Trading"))))
                    .put(new JSONObject().put("questionId", "mock-3").put("questionType", "TEXT").put("title", "Anything else?")
                            .put("hint", "Type here")));
        } catch (JSONException e) {
            // JSONObject.put declares JSONException, hence this catch, which leaves the preview
            // with no questions.
            return new ArrayList<>();
        }
    }
}
