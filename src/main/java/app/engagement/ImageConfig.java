/*
 * Holds a text box's colours, border width, corner radius, scale type and optional font, each JSON
 * key falling back to its field's initial value.
 */
package app.engagement;

import org.json.JSONObject;

/**
 * Text and box style of a story title or label, with the font its text asks for.
 */
public class ImageConfig implements Cloneable {
    public String textColor = "#212121";
    public String backgroundColor = "#00000000";
    public String borderColor = "#00000000";
    public int borderWidth = 0;
    public int cornerRadius = 0;
    public String scaleType = "FILL";
    public FontSpec font;

    public ImageConfig() {
    }

    public ImageConfig(JSONObject json) {
        this.textColor = json.optString("textColor", textColor);
        this.backgroundColor = json.optString("backgroundColor", backgroundColor);
        this.borderColor = json.optString("borderColor", borderColor);
        this.borderWidth = json.optInt("borderWidth", borderWidth);
        this.cornerRadius = json.optInt("cornerRadius", cornerRadius);
        this.scaleType = json.optString("scaleType", scaleType);
        // font stays null unless the JSON holds a font object, so readers must check it first.
        if (json.optJSONObject("font") != null) this.font = new FontSpec(json.optJSONObject("font"));
    }

    @Override
    public ImageConfig clone() {
        try {
            // Object.clone copies fields shallowly, so a clone shares its FontSpec with the
            // original.
            return (ImageConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // Falls back to an all-default config rather than throwing.
            return new ImageConfig();
        }
    }
}
