/*
 * Holds four compile-time boolean switches, of which only FLAG_THREE is true.
 */
package app.flutter2;

/** build flags. */
public final class BuildFlags {

  public static final boolean FLAG_ONE = false;

  public static final boolean FLAG_TWO = false;

  public static final boolean FLAG_THREE = true;

  public static final boolean FLAG_FOUR = false;
}
