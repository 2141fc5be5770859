/*
 * Date value kinds: relative past, relative future, or an absolute date.
 */
package app.filter;

public interface RelativeDateType {
  public static final String RELATIVE_PAST = "relative_past";
  public static final String RELATIVE_FUTURE = "relative_future";
  public static final String ABSOLUTE = "absolute";
}
