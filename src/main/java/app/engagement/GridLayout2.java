/*
 * Grid dimensions and spacing parsed from JSON; reading stops at the first missing key, so a
 * missing hSpacing, for example, keeps both spacings at 8.
 */
package app.engagement;

import org.json.JSONException;
import org.json.JSONObject;

public class GridLayout2 {
    public int numCols = 0;
    public int numRows = 0;
    public int hSpacing = 8;
    public int vSpacing = 8;

    public GridLayout2() {

    }

    public GridLayout2(JSONObject gridLayout) {
        try {
            this.numCols = gridLayout.getInt("numCols");
            this.numRows = gridLayout.getInt("numRows");
            this.hSpacing = gridLayout.getInt("hSpacing");
            this.vSpacing = gridLayout.getInt("vSpacing");
        } catch (JSONException e) {
        }
    }
}
