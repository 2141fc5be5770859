/*
 * Holds close-button settings read from a JSON object; the no-argument constructor keeps the
 * defaults: not fixed, hidden, empty URL and zero size.
 */
package app.engagement;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseButtonConfig
{
    public boolean isFixed = false;
    public boolean showCloseButton = false;
    public String closeButtonUrl = "";
    public int closeButtonHeight = 0;
    public int closeButtonWidth = 0;


    public CloseButtonConfig(){

    }

    public CloseButtonConfig(JSONObject closeButtonData)
    {
        // Keys are read in order, and a missing or mistyped one silently ends reading; a missing
        // closeButtonUrl, for example, leaves URL, height and width at their defaults.
        try
        {
            this.isFixed = closeButtonData.getBoolean("isFixed");
            this.showCloseButton = closeButtonData.getBoolean("showCloseButton");
            this.closeButtonUrl = closeButtonData.getString("closeButtonUrl");
            this.closeButtonHeight = closeButtonData.getInt("closeButtonHeight");
            this.closeButtonWidth = closeButtonData.getInt("closeButtonWidth");
        }
        catch (JSONException e)
        {
        }
    }
}
