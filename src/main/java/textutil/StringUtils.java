package textutil;

import java.nio.charset.StandardCharsets;

/**
 * Converts between strings and their UTF-8 bytes for the base-N codec. Null stays null.
 */
public final class StringUtils {

    private StringUtils() {}

    public static byte[] getBytes(final String string) {
        return string == null ? null : string.getBytes(StandardCharsets.UTF_8);
    }

    public static String newString(final byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
