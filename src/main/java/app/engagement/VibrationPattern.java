/*
 * Reads a vibration pattern, amplitudes and repeat flag from JSON; the no-argument constructor
 * keeps the defaults with valid false.
 */
package app.engagement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.plotline.view.DebugLog;

public class VibrationPattern {
    public long[] pattern = {0, 0, 0};
    public int[] amplitude = {0, 0, 0};
    public boolean repeat = false;
    public boolean valid = false;

    public VibrationPattern(JSONObject vibrationData) {
        try {
            if (vibrationData.has("pattern")) {
                JSONArray pattern = vibrationData.getJSONArray("pattern");
                this.pattern = new long[pattern.length()];
                for (int i = 0; i < pattern.length(); i++) {
                    this.pattern[i] = (long) pattern.getLong(i);
                }
            }
            if (vibrationData.has("amplitude")) {
                JSONArray amplitude = vibrationData.getJSONArray("amplitude");
                this.amplitude = new int[amplitude.length()];
                for (int i = 0; i < amplitude.length(); i++) {
                    // Amplitudes are fractions scaled by 255 and truncated, so 0.5 becomes 127
                    // (127.5 cut down).
                    this.amplitude[i] = (int) (amplitude.getDouble(i) * 255);
                }
            }
            if (vibrationData.has("repeat")) {
                this.repeat = vibrationData.getBoolean("repeat");
            }
            // Valid when either array key exists, but only if parsing got this far; an earlier
            // JSONException leaves valid false and the arrays possibly partly filled.
            this.valid = vibrationData.has("pattern") || vibrationData.has("amplitude");
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    public VibrationPattern() {
    }
}
