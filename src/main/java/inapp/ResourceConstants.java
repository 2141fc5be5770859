/*
 * The path separator "/" and the token "html", as non-null strings.
 */
package inapp;

import androidx.annotation.NonNull;

public final class ResourceConstants {
    @NonNull
    public static final String PATH_SEPARATOR = "/";
    @NonNull
    public static final String HTML = "html";

}
