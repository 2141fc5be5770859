/*
 * Holds the string keys used to read trigger definitions: trigger, primary and secondary
 * conditions, included and nested filters, filter operator and type with its "or" and "and"
 * values, action name, attributes, wait time, period and unit, and execution and satisfaction
 * flags. Each value is a compile-time constant string that callers compiled against it embed as a
 * literal, so changing one requires those callers to be recompiled.
 */
package app.trigger;

import org.jetbrains.annotations.NotNull;

public final class TriggerKeys {

    @NotNull
    public static final String TRIGGER = "trigger";

    @NotNull
    public static final String PRIMARY_CONDITION = "primary_condition";

    @NotNull
    public static final String SECONDARY_CONDITION = "secondary_condition";

    @NotNull
    public static final String INCLUDED_FILTERS = "included_filters";

    @NotNull
    public static final String FILTERS = "filters";

    @NotNull
    public static final String FILTER_OPERATOR = "filter_operator";

    @NotNull
    public static final String OR = "or";

    @NotNull
    public static final String AND = "and";

    @NotNull
    public static final String FILTER_TYPE = "filter_type";

    @NotNull
    public static final String NESTED_FILTERS = "nested_filters";

    @NotNull
    public static final String ACTION_NAME = "action_name";

    @NotNull
    public static final String EXECUTED = "executed";

    @NotNull
    public static final String ATTRIBUTES = "attributes";

    @NotNull
    public static final String TRIGGER_WAIT_TIME = "trigger_wait_time";

    @NotNull
    public static final String WAIT_PERIOD = "wait_period";

    @NotNull
    public static final String UNIT = "unit";

    @NotNull
    public static final String SECONDS = "seconds";

    @NotNull
    public static final String HAS_CONDITION_SATISFIED = "has_condition_satisfied";
}
