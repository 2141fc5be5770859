/*
 * Key names for the fields of a filter definition: the attribute name, value, operator and data
 * type. They also cover flags such as negate and case sensitivity, markers for dynamic values and
 * their attribute type, and lists of filters, included filters and excluded filters. Further keys
 * name array filter and extract types, PII and data encryption settings, and subscription-related
 * attributes.
 */
package app.filter;

public interface FilterKeys {
  public static final String IS_DYNAMIC_VALUE = "is_dynamic_value";
  public static final String DYNAMIC_ATTRIBUTE_TYPE = "dynamic_attribute_type";

  public static final String NAME = "name";

  public static final String CASE_SENSITIVE = "case_sensitive";
  public static final String NEGATE = "negate";
  public static final String DATA_TYPE = "data_type";
  public static final String OPERATOR = "operator";
  public static final String VALUE = "value";

  public static final String VALUE1 = "value1";
  public static final String VALUE_TYPE = "value_type";
  public static final String FILTER_OPERATOR = "filter_operator";

  public static final String FILTERS = "filters";

  public static final String INCLUDED_FILTERS = "included_filters";

  public static final String EXCLUDED_FILTERS = "excluded_filters";
  public static final String FILTER_TYPE = "filter_type";
  public static final String ID = "id";

  public static final String ARRAY_FILTER_TYPE = "array_filter_type";
  public static final String EXTRACT_TYPE = "extract_type";

  public static final String PII_ENABLED = "pii_enabled";
  public static final String DATA_ENCRYPTION_ENABLED = "data_encryption_enabled";

  public static final String ATTRIBUTE = "attribute";

  /**
   * Unlike the snake_case field keys above, these are attribute name strings, alongside two flags
   * that enable SMS subscription management and reachability opt-out.
   */
  public static final String MOE_UNSUBSCRIBE = "moe_unsubscribe";
  public static final String MOE_HARD_BOUNCE = "moe_hard_bounce";
  public static final String MOE_SPAM = "moe_spam";
  public static final String SMS_SUBS_MGMT_ENABLED = "is_sms_subs_mgmt_enabled";
  public static final String MOE_SMS_SUBSCRIPTION = "moe_sms_subscription";
  public static final String REACHABILITY_OPTOUT_ENABLED = "is_reachability_optout_enabled";
  public static final String MOE_WA_SUBSCRIPTION = "moe_wa_subscription";
}
