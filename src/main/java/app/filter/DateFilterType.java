/*
 * String tags for date filters that compare one part of a date, such as time of day, weekday or
 * month.
 */
package app.filter;

public interface DateFilterType {
  public static final String TIME_OF_THE_DAY = "time_of_the_day";
  public static final String DAY_OF_THE_WEEK = "day_of_the_week";
  public static final String DAY_OF_THE_MONTH = "day_of_the_month";
  public static final String MONTH_OF_THE_YEAR = "month_of_the_year";
  public static final String DATE_MONTH_OF_THE_YEAR = "date_month_of_the_year";
}
