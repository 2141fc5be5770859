package app.engagement;

import org.json.JSONObject;

/**
 * Finds a screen element by its text: matchType EQUALS, CONTAINS or REGEX against value, then
 * ancestorLevel steps up the view tree. path, index and kind name the element's place on its page.
 */
public class ElementSelector {
    public String value = "";
    public String matchType = "";
    public int ancestorLevel = 0;
    public String path = "";
    public int index = 0;
    public String kind = "";

    public ElementSelector(JSONObject json) {
        this.value = json.optString("value", value);
        this.matchType = json.optString("matchType", matchType);
        this.ancestorLevel = json.optInt("ancestorLevel", ancestorLevel);
        this.path = json.optString("path", path);
        this.index = json.optInt("index", index);
        this.kind = json.optString("kind", kind);
    }

    /**
     * A selector counts only with a value and a match type.
     */
    public static boolean isValid(ElementSelector selector) {
        return selector != null && !selector.value.isEmpty() && !selector.matchType.isEmpty();
    }
}
