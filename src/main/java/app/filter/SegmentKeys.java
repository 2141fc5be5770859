/*
 * Key names for the three segment inputs: actions, user attributes and custom segments.
 */
package app.filter;

public interface SegmentKeys {
  public static final String ACTIONS = "actions";
  public static final String USER_ATTRIBUTES = "user_attributes";

  public static final String CUSTOM_SEGMENTS = "custom_segments";
}
