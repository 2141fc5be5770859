package app.plotline.view;

import org.json.JSONObject;

/**
 * The theme the app sets for the SDK's views (colours, corner radius...), as JSON; apply merges
 * the given keys over the current theme.
 */
public class StyleResolver {
    public static JSONObject theme = new JSONObject();

    public void apply(JSONObject values) {
        theme = ViewUtils.mergeJson(theme, values);
    }
}
