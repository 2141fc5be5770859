/*
 * Parses a story slide: slideId is required, while type, URL, duration and background colour fall
 * back to an IMAGE with no URL, duration 5000 and black. A layout object, when present, is parsed
 * into a SlideNode tree.
 */
package app.engagement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.plotline.view.DebugLog;

/**
 * One slide of a story: an image or video with an optional call-to-action layout.
 */
public class Slide {
    public String slideId = "";
    public String slideType = "IMAGE";
    public String url = "";
    public long duration = 5000;
    public String backgroundColor = "#000000";
    public SlideNode layout;

    public Slide(JSONObject json) throws JSONException {
        // A missing slideId throws JSONException, which parseSlides catches to leave this slide
        // out.
        this.slideId = json.getString("slideId");
        this.slideType = json.optString("slideType", slideType);
        this.url = json.optString("url", url);
        this.duration = json.optLong("duration", duration);
        this.backgroundColor = json.optString("backgroundColor", backgroundColor);
        // layout stays null when the key is missing or not an object, so readers must check it.
        if (json.optJSONObject("layout") != null) {
            this.layout = new SlideNode(json.getJSONObject("layout"));
        }
    }

    public String getStoryUrl() {
        return url;
    }

    /**
     * Slides that fail to parse are logged and left out.
     */
    public static List<Slide> parseSlides(JSONArray slides) {
        List<Slide> list = new ArrayList<>();
        for (int i = 0; i < slides.length(); i++) {
            try {
                list.add(new Slide(slides.getJSONObject(i)));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        return list;
    }
}
