/*
 * Two standard HTTP status codes, 409 and 410, as int constants.
 */
package inapp;

public final class HttpStatus {
    public static final int CONFLICT = 409;
    public static final int GONE = 410;
}
