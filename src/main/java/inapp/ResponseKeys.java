/*
 * Two non-null string keys plus one int code, 2001, all compile-time constants.
 */
package inapp;

import androidx.annotation.NonNull;

public final class ResponseKeys {
    @NonNull
    public static final String CODE = "code";
    @NonNull
    public static final String CAMPAIGNS = "campaigns";

    public static final int ERROR_CODE = 2001;
}
