/*
 * Names for matching any one or all of a set of values.
 */
package app.filter;

public interface MatchMode {
  public static final String ANY_OF = "any_of";
  public static final String ALL_OF = "all_of";
}
