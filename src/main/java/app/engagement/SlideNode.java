package app.engagement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A node of a step's layout tree. A node is valid when it has a type and all its children are
 * valid; paddingX and paddingY (dp) widen an anchored step's element bounds.
 */
public class SlideNode {
    public boolean valid = false;
    public String type = "";
    public List<SlideNode> children = new ArrayList<>();
    public Integer paddingX = 0;
    public Integer paddingY = 0;
    public JSONObject json = new JSONObject();

    public SlideNode() {
    }

    public SlideNode(JSONObject json) {
        if (json == null) {
            return;
        }
        this.json = json;
        this.type = json.optString("type", "");
        this.paddingX = json.optInt("paddingX", 0);
        this.paddingY = json.optInt("paddingY", 0);
        boolean childrenValid = true;
        JSONArray childArray = json.optJSONArray("children");
        for (int i = 0; childArray != null && i < childArray.length(); i++) {
            SlideNode child = new SlideNode(childArray.optJSONObject(i));
            childrenValid = childrenValid && child.valid;
            children.add(child);
        }
        this.valid = !type.isEmpty() && childrenValid;
    }
}
