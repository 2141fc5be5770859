/*
 * String tags for attribute data types: string, double, bool, datetime and geo point, plus array
 * forms of all of these except geo point.
 */
package app.filter;

public interface AttributeType {
  public static final String STRING = "string";
  public static final String DOUBLE = "double";
  public static final String BOOL = "bool";
  public static final String DATETIME = "datetime";
  public static final String GEO_POINT = "geo_point";
  public static final String ARRAY_STRING = "array_string";
  public static final String ARRAY_DOUBLE = "array_double";
  public static final String ARRAY_BOOL = "array_bool";
  public static final String ARRAY_DATETIME = "array_datetime";
}
