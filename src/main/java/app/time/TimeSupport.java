/*
 * Declares an empty final class with no members or behavior.
 */
package app.time;

public final class TimeSupport {
}
