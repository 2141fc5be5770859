package app.trigger;

import Mj.l_2;

/**
 * String keys and literals matched exactly against payload text. Renaming a constant is harmless,
 * but editing a string value changes which payload entries match.
 */
public final class TriggerKeys {

    @l_2
    public static final String TRIGGER = "trigger";

    @l_2
    public static final String PRIMARY_CONDITION = "primary_condition";

    @l_2
    public static final String SECONDARY_CONDITION = "secondary_condition";

    @l_2
    public static final String INCLUDED_FILTERS = "included_filters";

    @l_2
    public static final String FILTERS = "filters";

    @l_2
    public static final String FILTER_OPERATOR = "filter_operator";

    @l_2
    public static final String OR = "or";

    @l_2
    public static final String AND = "and";

    @l_2
    public static final String FILTER_TYPE = "filter_type";

    @l_2
    public static final String NESTED_FILTERS = "nested_filters";

    @l_2
    public static final String ACTION_NAME = "action_name";

    @l_2
    public static final String EXECUTED = "executed";

    @l_2
    public static final String ATTRIBUTES = "attributes";

    @l_2
    public static final String TRIGGER_WAIT_TIME = "trigger_wait_time";

    @l_2
    public static final String WAIT_PERIOD = "wait_period";

    @l_2
    public static final String UNIT = "unit";

    @l_2
    public static final String SECONDS = "seconds";

    @l_2
    public static final String HAS_CONDITION_SATISFIED = "has_condition_satisfied";
}
