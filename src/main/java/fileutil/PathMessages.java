/*
 * Builds the message for a missing file from the path's string form.
 */
package fileutil;

import java.nio.file.Path;

/**
 * Messages for path errors.
 */
public final class PathMessages {

    private PathMessages() {}

    public static String noSuchFile(final Path path) {
        return "No such file or directory: " + path;
    }
}
