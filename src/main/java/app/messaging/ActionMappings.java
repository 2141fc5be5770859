/*
 * Defines string constants and a lookup table from the m_-prefixed action codes to plain action
 * names, which getMappings returns.
 */
package app.messaging;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import annotation.NonNull;

public final class ActionMappings {

    @NonNull
    public final static String NAME = "name";

    @NonNull
    public final static String TYPE = "type";

    @NonNull
    public final static String VALUE = "value";

    @NonNull
    public final static String VALUE_OF = "valueOf";

    @NonNull
    public final static String KV_PAIRS = "kvPairs";

    @NonNull
    public final static String ACTION_TAG = "action_tag";

    @NonNull
    public final static String REMIND_AFTER_HOURS = "remindAfterHours";

    @NonNull
    public final static String REMIND_TOMORROW_AT = "remindTomorrowAt";

    @NonNull
    public final static String CUSTOM_PAYLOAD = "custom_payload";

    @NonNull
    public final static String VALUE_TODAY = "value_today";

    @NonNull
    public final static String VALUE_TOMORROW = "value_tomorrow";

    /**
     * The same string as VALUE, so the two constants compare equal and match the same key.
     */
    @NonNull
    public final static String VALUE_ALT = "value";

    @NonNull
    public final static String CONTENT = "content";

    @NonNull
    public final static String URI = "uri";

    @NonNull
    public final static String SCREEN = "screen";

    @NonNull
    public final static String EXTRAS = "extras";

    /**
     * The same string as VALUE_OF.
     */
    @NonNull
    public final static String VALUE_OF_ALT = "valueOf";

    @NonNull
    public final static String TRACK = "track";

    @NonNull
    public final static String SET = "set";

    /**
     * The nine ACTION_ codes from here down are the keys of ACTION_MAP.
     */
    @NonNull
    public final static String ACTION_REMIND_EXACT = "m_remind_exact";

    @NonNull
    public final static String ACTION_REMIND_INEXACT = "m_remind_inexact";

    @NonNull
    public final static String ACTION_CUSTOM = "m_custom";

    @NonNull
    public final static String ACTION_NAV = "m_nav";

    @NonNull
    public final static String ACTION_TRACK = "m_track";

    @NonNull
    public final static String ACTION_SHARE = "m_share";

    @NonNull
    public final static String ACTION_CALL = "m_call";

    @NonNull
    public final static String ACTION_COPY = "m_copy";

    @NonNull
    public final static String ACTION_SET = "m_set";

    /**
     * Built once at class load from nine pairs with the Kotlin hashMapOf helper. Both ACTION_TRACK
     * and ACTION_SET map to TRACK, which is "track", so the table is not one-to-one and cannot be
     * inverted without losing one code; for example, get("m_set") returns "track". A code that is
     * not in the table makes get return null.
     */
    @NonNull
    public final static HashMap<String, String> ACTION_MAP = MapsKt.hashMapOf(TuplesKt.to(ACTION_NAV, "navigate"), TuplesKt.to(ACTION_TRACK, TRACK), TuplesKt.to(ACTION_SHARE, "share"), TuplesKt.to(ACTION_CALL, "call"), TuplesKt.to(ACTION_COPY, "copy"), TuplesKt.to(ACTION_SET, TRACK), TuplesKt.to(ACTION_REMIND_EXACT, "snooze"), TuplesKt.to(ACTION_REMIND_INEXACT, "remindLater"), TuplesKt.to(ACTION_CUSTOM, "custom"));

    /**
     * Returns the shared map itself, not a copy, so any put or remove by a caller changes it for
     * every later caller.
     */
    public static final HashMap<String, String> getMappings() {
        return ACTION_MAP;
    }
}
