/*
 * Declares an empty final class with no fields or methods.
 */
package app.trigger;

public final class AlteDorHelper {
}
