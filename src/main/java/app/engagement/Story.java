/*
 * Parses a story (id, thumbnail, title, background, user filters, slides, favourite flag) from
 * JSON and keeps the source object for toString. parseStories builds a list from an array, one
 * Story per object entry.
 */
package app.engagement;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.plotline.view.DebugLog;

public class Story {
    public JSONObject rawJson = new JSONObject();
    public String storyId;
    public String thumbnailImage;
    public String backgroundImage = "";
    public String storyTitle = "";
    public List<UserFilter> userFilters = new ArrayList<>();
    public List<Slide> slides = new ArrayList<>();
    public boolean favourite = false;

    // Constructor to initialize Story from JSONObject
    public Story(JSONObject json) {
        try {
            // Stored first, so toString returns the input even when a later key fails to parse.
            this.rawJson = json;
            // storyId, thumbnailImg, storyTitle, userFilters and slidesData are required; a
            // missing one is logged and the remaining fields keep their defaults, so storyId may
            // stay null.
            this.storyId = json.getString("storyId");
            this.thumbnailImage = json.getString("thumbnailImg");
            this.storyTitle = json.getString("storyTitle");
            this.backgroundImage = json.optString("backgroundImg", "");
            this.userFilters = UserFilter.parseFilters(json.getJSONArray("userFilters"));
            this.slides = Slide.parseSlides(json.getJSONArray("slidesData"));
            this.favourite = json.optBoolean("isFavourite", false);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    // Method to parse a list of stories from a JSONArray
    public static List<Story> parseStories(JSONArray storiesArray) {
        List<Story> stories = new ArrayList<>();
        for (int i = 0; i < storiesArray.length(); i++) {
            try {
                JSONObject storyJson = storiesArray.getJSONObject(i);
                // The constructor catches its own JSONException, so partially parsed stories are
                // still added; only non-object entries are skipped.
                stories.add(new Story(storyJson));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        return stories;
    }

    @Override
    @NonNull
    public String toString() {
        return rawJson.toString();
    }
}
