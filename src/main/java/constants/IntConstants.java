/*
 * One int constant, 24, which compilers inline into callers as a compile-time value.
 */
package constants;

public final class IntConstants {
    public static final int VALUE = 24;

}
