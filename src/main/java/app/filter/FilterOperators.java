/*
 * Operator names a filter can use, written in camelCase unlike the snake_case filter keys. They
 * cover equality, less and greater than, between, membership, existence, and text matching in
 * single and list forms. They also cover time windows in the last or next period, before, after,
 * on, today and empty.
 */
package app.filter;

public interface FilterOperators {
  public static final String IS = "is";
  public static final String LESS_THAN = "lessThan";
  public static final String GREATER_THAN = "greaterThan";
  public static final String BETWEEN = "between";
  public static final String IN = "in";
  public static final String EXISTS = "exists";
  public static final String CONTAINS = "contains";
  public static final String CONTAINS_IN_THE_FOLLOWING = "containsInTheFollowing";
  public static final String STARTS_WITH = "startsWith";
  public static final String STARTS_WITH_IN_THE_FOLLOWING = "startsWithInTheFollowing";
  public static final String ENDS_WITH = "endsWith";
  public static final String ENDS_WITH_IN_THE_FOLLOWING = "endsWithInTheFollowing";
  public static final String IN_THE_LAST = "inTheLast";
  public static final String IN_THE_NEXT = "inTheNext";
  public static final String AFTER = "after";
  public static final String BEFORE = "before";
  public static final String ON = "on";
  public static final String TODAY = "today";
  public static final String EMPTY = "empty";
}
