/*
 * Builds a layout tree from nested JSON: each node reads its own keys, recurses into its children
 * and only then sets valid. Every sub-object field starts as a default instance and is replaced
 * only when the JSON holds an object under its key, so none is null after parsing. The source JSON
 * stays on the node for keys not parsed here.
 */
package app.engagement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A node of a step's layout tree. A node is valid when it has a type and all its children are
 * valid; paddingX and paddingY (dp) widen an anchored step's element bounds. Every node holds
 * video player settings (the defaults unless it gives its own); a video node also holds the plain
 * video URL used when it has no stream.
 */
public class SlideNode {
    public boolean valid = false;
    public String type = "";
    public List<SlideNode> children = new ArrayList<>();
    public Integer paddingX = 0;
    public Integer paddingY = 0;
    public JSONObject json = new JSONObject();
    public VideoConfig video = new VideoConfig();
    public String fallbackUrl = "";
    public String text = "";
    public String url = "";
    public String html = "";
    public float width = 0;
    public float height = 0;
    public int[] margins = new int[4];
    public String horizontalAlignment = "START";
    public String verticalAlignment = "TOP";
    public BackgroundStyle backgroundStyle = new BackgroundStyle();
    public ImageConfig style = new ImageConfig();
    public CloseButtonConfig closeButton = new CloseButtonConfig();
    public SlideButton button = new SlideButton();
    public CarouselConfig carouselConfig = new CarouselConfig();
    public ViewState viewState = new ViewState();

    /** The node's box: corner radius (dp) and fill colour. */
    public static class BackgroundStyle {
        public int cornerRadius = 0;
        public String color = "";
    }

    public SlideNode() {
    }

    public SlideNode(JSONObject json) {
        // A null input, as when a child entry is not an object, gives an all-default node with
        // valid false, which also makes its parent invalid.
        if (json == null) {
            return;
        }
        // The source object is kept by reference, so later changes to it show through this field.
        this.json = json;
        this.type = json.optString("type", "");
        this.paddingX = json.optInt("paddingX", 0);
        this.paddingY = json.optInt("paddingY", 0);
        if (json.optJSONObject("video") != null) {
            this.video = new VideoConfig(json.optJSONObject("video"));
        }
        this.fallbackUrl = json.optString("fallbackUrl", "");
        this.text = json.optString("text", "");
        this.url = json.optString("url", "");
        this.html = json.optString("html", "");
        this.width = (float) json.optDouble("width", 0);
        this.height = (float) json.optDouble("height", 0);
        JSONArray marginArray = json.optJSONArray("margins");
        // Reads at most four entries; a shorter array leaves the rest at 0, so [8, 4] gives {8, 4,
        // 0, 0}.
        for (int i = 0; marginArray != null && i < marginArray.length() && i < 4; i++) {
            margins[i] = marginArray.optInt(i);
        }
        this.horizontalAlignment = json.optString("horizontalAlignment", horizontalAlignment);
        this.verticalAlignment = json.optString("verticalAlignment", verticalAlignment);
        JSONObject background = json.optJSONObject("backgroundStyle");
        // Fills the default instance in place; a key missing from a present object becomes 0 or
        // empty.
        if (background != null) {
            backgroundStyle.cornerRadius = background.optInt("cornerRadius", 0);
            backgroundStyle.color = background.optString("color", "");
        }
        if (json.optJSONObject("style") != null) this.style = new ImageConfig(json.optJSONObject("style"));
        if (json.optJSONObject("closeButton") != null) this.closeButton = new CloseButtonConfig(json.optJSONObject("closeButton"));
        if (json.optJSONObject("button") != null) this.button = new SlideButton(json.optJSONObject("button"));
        if (json.optJSONObject("carouselConfig") != null) this.carouselConfig = new CarouselConfig(json.optJSONObject("carouselConfig"));
        if (json.optJSONObject("viewState") != null) this.viewState = new ViewState(json.optJSONObject("viewState"));
        // Starts true, so a typed node without children is valid on its type alone.
        boolean childrenValid = true;
        JSONArray childArray = json.optJSONArray("children");
        for (int i = 0; childArray != null && i < childArray.length(); i++) {
            SlideNode child = new SlideNode(childArray.optJSONObject(i));
            // Every child is still built and added after one fails; this only records that some
            // child was invalid.
            childrenValid = childrenValid && child.valid;
            children.add(child);
        }
        // Validity runs bottom-up: if a grandchild lacks a type, its parent and every node above
        // it are invalid too.
        this.valid = !type.isEmpty() && childrenValid;
    }
}
