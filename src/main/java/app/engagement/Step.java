/*
 * Parses one guide step (tooltip, modal, spotlight and the other types named by the constants)
 * from JSON into public fields and records in valid whether parsing succeeded. Required keys are
 * read with throwing getters and optional ones behind has or opt checks. Any JSONException, or a
 * layout that reports itself invalid, leaves valid false, so callers should check valid before
 * using the step.
 */
package app.engagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.plotline.view.DebugLog;
import util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Step {
    public Boolean valid = false;
    public String stepId = "";
    public String stepType = "";
    public List<String> triggerEvents = new ArrayList<>();
    public String clientElementId = "";
    public String clientFragmentId = "";
    public Integer delay = 0;
    public Integer dismissAfter = 0;
    public Boolean showBackdrop = false;
    public String backdropColor = "#000000";
    public Boolean shouldDisableHighlightedButton = false;
    public Boolean showCloseButton = false;
    public String closeButtonColor = "#000000";
    public Integer closeButtonSize = 0;
    public Integer closeButtonPadding = 8;
    public String position = "TOP";
    public String userRewardId = null;
    public String transitionIn = "";
    public String transitionOut = "";
    public Integer arrowWidth = 0;
    public Integer arrowHeight = 0;
    public SlideNode layout = new SlideNode();
    public Boolean showAnimation = false;
    public Boolean isSticky = false;
    public Integer spotlightRadius = 3;
    public Integer spotlightPadding = 0;
    public String audioUrl = "";
    public Boolean audioRepeat = false;
    public VibrationPattern hapticConfig = new VibrationPattern();
    public Boolean enabled = true;
    /**
     * Default lifetime of 24*60*60*1000, one day in milliseconds, used unless the JSON has a ttl
     * key.
     */
    public Long ttl = (long) 24 * 60 * 60 * 1000;
    public List<String> tags = new ArrayList<>();
    public Map<String, String> extras = new HashMap<>();
    public Boolean isClaimsPageStep = false;
    public SlideButton dismissConfig = new SlideButton();
    /**
     * Stays null unless the JSON carries marginFilter (singular key).
     */
    public JSONArray marginFilters;
    /**
     * Null unless clientElementSelector is present and not JSON null.
     */
    public ElementSelector elementSelector;

    public static final String TOOLTIP = "TOOLTIP";
    public static final String MODAL = "MODAL";
    public static final String BADGE = "BADGE";
    public static final String BOTTOMSHEET = "BOTTOMSHEET";
    public static final String COACHMARK = "COACHMARK";
    public static final String SPOTLIGHT = "SPOTLIGHT";
    public static final String BANNER = "BANNER";
    public static final String FULLPAGEMODAL = "FULLPAGEMODAL";
    public static final String FULLPAGECONTENT = "FULLPAGECONTENT";
    public static final String PIPVIDEO = "PIPVIDEO";
    public static final String FLOATER = "FLOATER";
    public static final String WIDGET = "WIDGET";

    /**
     * List of anchored step types; MODAL, BOTTOMSHEET, FULLPAGEMODAL, FULLPAGECONTENT, PIPVIDEO,
     * FLOATER and WIDGET are not in it. Arrays.asList gives a fixed-size list, so add or remove
     * throws.
     */
    public static final List<String> ANCHORED_TYPES = Arrays.asList(TOOLTIP, COACHMARK, BADGE, SPOTLIGHT, BANNER);
    public static final int INVALID_INDEX = -1;

    public static final String FADE = "FADE";
    public static final String SCALE = "SCALE";
    public static final String NONE = "NONE";
    public static final String ACTIVITY = "ACTIVITY";

    public static final String FAKE_ID = "FCD9AHG11";

    /**
     * Null-safe accessor: returns null for a null step instead of throwing.
     */
    public static String getStepId(Step step) {
        return step == null ? null : step.stepId;
    }

    /**
     * Leaves valid false, so a default-built step counts as unparsed.
     */
    public Step() {}

    public Step(JSONObject json) {
        try {
            // Every getX call below reads a required key: a missing or mistyped one throws, the
            // catch sets valid false, and fields assigned before it keep their values.
            this.stepId = json.getString("stepId");
            this.stepType = json.getString("stepType");
            this.triggerEvents = ViewUtils.jsonToStringList(json.getJSONArray("triggerEvents"));
            this.clientElementId = json.getString("clientElementId");
            // A value reading as the text null is normalized to an empty id.
            if (this.clientElementId.equals("null")) {
                this.clientElementId = "";
            }
            if (json.has("clientFragmentId")) {
                this.clientFragmentId = json.getString("clientFragmentId");
            }
            // With a null fallback, userRewardId stays null when the key is absent.
            this.userRewardId = json.optString("userRewardId", null);
            this.delay = json.getInt("delay");
            this.dismissAfter = json.getInt("dismissAfter");
            this.showBackdrop = json.getBoolean("showBackdrop");
            this.backdropColor = json.getString("backdropColor");
            this.showCloseButton = json.getBoolean("showCloseButton");
            this.closeButtonColor = json.getString("closeButtonColor");
            this.closeButtonSize = json.optInt("closeButtonSize", 0);
            if (json.has("closeButtonPadding")) {
                this.closeButtonPadding = json.getInt("closeButtonPadding");
            }
            this.position = json.getString("position");
            this.transitionIn = json.getString("transitionIn");
            this.transitionOut = json.getString("transitionOut");
            this.arrowHeight = json.getInt("arrowHeight");
            this.arrowWidth = json.getInt("arrowWidth");
            this.showAnimation = json.getBoolean("showAnimation");
            if (json.has("shouldDisableHighlightedButton")) {
                this.shouldDisableHighlightedButton = json.getBoolean("shouldDisableHighlightedButton");
            }
            if (json.has("spotlightRadius")) {
                this.spotlightRadius = json.getInt("spotlightRadius");
            }
            if (json.has("spotlightPadding")) {
                this.spotlightPadding = json.getInt("spotlightPadding");
            }
            // layout is required; this check must stay before valid is set to true, and returning
            // here skips every optional key after it, e.g. ttl keeps its one-day default.
            this.layout = new SlideNode(json.getJSONObject("layout"));
            // A step without a valid layout stays invalid
            if (!this.layout.valid) {
                this.valid = false;
                return;
            }
            if (json.has("marginFilter")) {
                this.marginFilters = json.getJSONArray("marginFilter");
            }
            if (json.has("audioUrl")) {
                this.audioUrl = json.getString("audioUrl");
            }
            if (json.has("audioRepeat")) {
                this.audioRepeat = json.getBoolean("audioRepeat");
            }
            if (json.has("ttl")) {
                this.ttl = json.getLong("ttl");
            }
            this.isClaimsPageStep = json.optBoolean("isClaimsPageStep", false);
            // Only a JSON object replaces the default pattern; a JSON null or non-object value is
            // ignored.
            if (json.has("hapticSettings") && json.optJSONObject("hapticSettings") != null) {
                this.hapticConfig = new VibrationPattern(json.getJSONObject("hapticSettings"));
            }
            if (json.has("clientElementSelector") && !json.isNull("clientElementSelector")) {
                this.elementSelector = new ElementSelector(json.getJSONObject("clientElementSelector"));
            }
            this.isSticky = json.optBoolean("isSticky", false);
            // dismissAction has its own try so a malformed value does not invalidate the whole
            // step.
            if (json.has("dismissAction")) {
                try {
                    this.dismissConfig = new SlideButton(json.getJSONObject("dismissAction"));
                } catch (JSONException e) {
                    // keeps the default dismiss action
                }
            }
            // Reached only when every required key parsed and the layout was valid.
            this.valid = true;
        } catch (JSONException e) {
            this.valid = false;
            DebugLog.logException(e);
        }
    }

}
