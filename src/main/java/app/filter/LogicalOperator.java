/*
 * Lowercase names for joining filter conditions with and or or.
 */
package app.filter;

public interface LogicalOperator {
  String AND = "and";
  String OR = "or";
}
