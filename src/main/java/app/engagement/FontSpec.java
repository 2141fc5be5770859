package app.engagement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A font a step's text asks for: its family name, an optional file URL, its styles (BOLD,
 * ITALIC) and weight. Usable only with a name.
 */
public class FontSpec {
    public String name = "";
    public String url = "";
    public List<String> styles = new ArrayList<>();
    public Integer weight;

    public FontSpec(JSONObject json) {
        this.name = json.optString("name", name);
        this.url = json.optString("url", url);
        JSONArray styleArray = json.optJSONArray("styles");
        for (int i = 0; styleArray != null && i < styleArray.length(); i++) {
            styles.add(styleArray.optString(i));
        }
        this.weight = json.has("weight") ? json.optInt("weight") : null;
    }

    public boolean isValid() {
        return name != null && !name.isEmpty();
    }
}
