/*
 * Collects the string literals for in-app view layouts: box-model attributes, colour channels,
 * fonts, actions and media controls, entry and exit animations, focus navigation, rating widgets,
 * campaign metadata and a log tag. Some constants share one literal, so reading by either name
 * addresses the same field, and names must be matched to their exact literal, as the casing varies
 * between snake_case, camelCase and upper case.
 */
package app.inapp2;

import annotation.NonNull;
import markers.FallbackMarker;

public final class ViewConstants {

    // ATTRIBUTES
    @NonNull
    public static final String PADDING = "padding";

    @NonNull
    public static final String BORDER = "border";

    @NonNull
    public static final String BACKGROUND = "background";

    /**
     * TOP, RIGHT, BOTTOM and LEFT are plain lower-case side names shared by all sided attributes.
     */
    @NonNull
    public static final String TOP = "top";

    @NonNull
    public static final String RIGHT = "right";

    @NonNull
    public static final String BOTTOM = "bottom";

    @NonNull
    public static final String LEFT = "left";

    /**
     * ACTION and ACTIONS differ only by the trailing s and are separate strings, as is
     * ACTION_TYPE.
     */
    @NonNull
    public static final String ACTION = "action";

    @NonNull
    public static final String ACTIONS = "actions";

    @NonNull
    public static final String HEIGHT = "height";

    @NonNull
    public static final String WIDTH = "width";

    @NonNull
    public static final String RADIUS = "radius";

    /**
     * TYPE is the bare literal; INAPP_TYPE, TRACK_TYPE, ACTION_TYPE, INPUT_TYPE, RATING_TYPE,
     * NAVIGATION_TYPE and TEMPLATE_TYPE are each a distinct prefixed string.
     */
    @NonNull
    public static final String TYPE = "type";

    @NonNull
    public static final String PAYLOAD = "payload";

    @NonNull
    public static final String COLOR = "color";

    @NonNull
    public static final String VALUE = "value";

    @NonNull
    public static final String POSITION = "position";

    /**
     * The colour channels use the single letters a, r, g and b, not full channel names.
     */
    @NonNull
    public static final String COLOR_ALPHA = "a";

    @NonNull
    public static final String COLOR_RED = "r";

    @NonNull
    public static final String COLOR_GREEN = "g";

    @NonNull
    public static final String COLOR_BLUE = "b";

    @NonNull
    public static final String SIZE = "size";

    @NonNull
    public static final String SELECTED_STATE = "selected_state";

    @NonNull
    public static final String UNSELECTED_STATE = "unselected_state";

    @NonNull
    public static final String FONT = "font";

    @NonNull
    public static final String FONT_NAME = "font_name";

    @NonNull
    public static final String STYLE = "style";

    @NonNull
    public static final String DISPLAY = "display";

    @NonNull
    public static final String FLOAT = "float";

    /**
     * REAL_HEIGHT and REAL_WIDTH are camelCase, unlike HEIGHT, WIDTH and MIN_HEIGHT, so the
     * literal realHeight must match exactly.
     */
    @NonNull
    public static final String REAL_HEIGHT = "realHeight";

    @NonNull
    public static final String REAL_WIDTH = "realWidth";

    @NonNull
    public static final String MIN_HEIGHT = "min_height";

    /**
     * The literal starts with an underscore: it is _ref, not ref.
     */
    @NonNull
    public static final String REF = "_ref";

    @NonNull
    public static final String COMPONENT = "component";

    @NonNull
    public static final String ID = "id";

    @NonNull
    public static final String MESSAGE = "message";

    /**
     * Same literal as FOCUSED_KEY, so both constants name one field.
     */
    @NonNull
    public static final String FOCUSED_NAV_KEY = "focused";

    @NonNull
    public static final String TRACK_TYPE = "track_type";

    @NonNull
    public static final String TEXT = "text";

    /**
     * Another camelCase literal, maxLines, among snake_case neighbours.
     */
    @NonNull
    public static final String MAX_LINES = "maxLines";

    @NonNull
    public static final String ASSETS = "assets";

    @NonNull
    public static final String IMAGE = "image";

    /**
     * FADE_IN through SLIDE_DOWN are upper case with underscores, so a lower-case fade_in is a
     * different string.
     */
    @NonNull
    public static final String FADE_IN = "FADE_IN";

    @NonNull
    public static final String FADE_OUT = "FADE_OUT";

    @NonNull
    public static final String SLIDE_LEFT = "SLIDE_LEFT";

    @NonNull
    public static final String SLIDE_RIGHT = "SLIDE_RIGHT";

    @NonNull
    public static final String SLIDE_UP = "SLIDE_UP";

    @NonNull
    public static final String SLIDE_DOWN = "SLIDE_DOWN";

    @NonNull
    public static final String ACTION_TYPE = "action_type";

    @NonNull
    public static final String ANIMATION = "animation";

    @NonNull
    public static final String ENTRY = "entry";

    @NonNull
    public static final String EXIT = "exit";

    @NonNull
    public static final String INITIAL_STATE = "initial_state";

    @NonNull
    public static final String HTML_META = "html_meta";

    /**
     * PLAY, PAUSE, MUTE and UNMUTE are plain lower-case words.
     */
    @NonNull
    public static final String PLAY = "play";

    @NonNull
    public static final String PAUSE = "pause";

    @NonNull
    public static final String MUTE = "mute";

    @NonNull
    public static final String UNMUTE = "unmute";

    @NonNull
    public static final String NAVIGATION = "navigation";

    /**
     * NAVIGATION_LEFT and NAVIGATION_RIGHT equal LEFT and RIGHT, while up and down differ from TOP
     * and BOTTOM.
     */
    @NonNull
    public static final String NAVIGATION_UP = "up";

    @NonNull
    public static final String NAVIGATION_DOWN = "down";

    @NonNull
    public static final String NAVIGATION_LEFT = "left";

    @NonNull
    public static final String NAVIGATION_RIGHT = "right";

    @NonNull
    public static final String FOCUSED_KEY = "focused";

    @NonNull
    public static final String HAS_START_FOCUS = "has_start_focus";

    @NonNull
    public static final String INAPP_TYPE = "inapp_type";

    @NonNull
    public static final String TEMPLATE_ALIGNMENT = "template_alignment";

    @NonNull
    public static final String WIDGETS = "widgets";

    @NonNull
    public static final String WIDGET_ID = "widget_id";

    @NonNull
    public static final String DISMISS_INTERVAL = "dismiss_interval";

    /**
     * Same literal as EventKeys.CAMPAIGN_ID_KEY.
     */
    @NonNull
    public static final String CAMPAIGN_ID = "campaign_id";

    @NonNull
    public static final String CAMPAIGN_NAME = "campaign_name";

    @NonNull
    public static final String ATTRIBUTE = "attribute";

    @NonNull
    public static final String INPUT_TYPE = "input_type";

    @NonNull
    public static final String MARGIN = "margin";

    @NonNull
    public static final String NUMBER_OF_STARS = "number_of_stars";

    @NonNull
    public static final String ICON = "icon";

    @NonNull
    public static final String PRIMARY_CONTAINER = "primary_container";

    @NonNull
    public static final String RATING_ICONS = "rating_icons";

    @NonNull
    public static final String RATING_TYPE = "rating_type";

    @NonNull
    public static final String RATING_STYLE = "rating_style";

    @NonNull
    public static final String ACCESSIBILITY = "accessibility";

    @NonNull
    public static final String HALF_STEP_ALLOWED = "half_step_allowed";

    /**
     * Same literal as InAppConfigKeys.DESCRIPTION_KEY.
     */
    @NonNull
    public static final String DESCRIPTION = "description";

    @NonNull
    public static final String CONTENT = "content";

    @NonNull
    public static final String DATA_MAP = "data_map";

    @NonNull
    public static final String DATA = "data";

    /**
     * A single snake_case literal, display_size, separate from DISPLAY and SIZE.
     */
    @NonNull
    public static final String DISPLAY_SIZE = "display_size";

    /**
     * Same literal as EventKeys.CAMPAIGN_CONTEXT_KEY.
     */
    @NonNull
    public static final String CAMPAIGN_CONTEXT = "campaign_context";

    @NonNull
    public static final String NUMBER_OF_RATINGS = "number_of_ratings";

    @FallbackMarker
    public static void fallbackAnchor() {
    }

    @FallbackMarker
    public static void fallbackHook() {
    }

    @FallbackMarker
    public static void fallbackStub() {
    }

    @FallbackMarker
    public static void fallbackPlaceholder() {
    }

    @FallbackMarker
    public static void fallbackSlot() {
    }

    @FallbackMarker
    public static void fallbackTarget() {
    }

    // LOGTAGS
    @NonNull
    public static final String RESPONSE_PARSER_TAG = "InApp_9.4.0_ResponseParser";

    /**
     * Same literal as EventKeys.NAME_KEY.
     */
    @NonNull
    public static final String NAME = "name";

    @NonNull
    public static final String NAVIGATION_TYPE = "navigation_type";

    @NonNull
    public static final String CONDITIONS = "conditions";

    @NonNull
    public static final String CONTENT_ALIGNMENT = "content_alignment";

    @NonNull
    public static final String MINIMIZE = "minimize";

    @NonNull
    public static final String MAXIMIZE = "maximize";

    @NonNull
    public static final String LIMIT = "limit";

    @NonNull
    public static final String TEMPLATE_TYPE = "template_type";

    /**
     * The bare alignment literal, distinct from TEMPLATE_ALIGNMENT and CONTENT_ALIGNMENT.
     */
    @NonNull
    public static final String ALIGNMENT = "alignment";

    /**
     * Plural literal, orientations.
     */
    @NonNull
    public static final String ORIENTATIONS = "orientations";
}
