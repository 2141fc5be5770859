package fileutil;

import java.io.File;
import java.io.IOException;

/**
 * <p>Indicates that a file already exists.</p>
 */
public class FileExistsException extends IOException {

    public static final long serialVersionUID = 1L;


    /**
     * Constructs a {@code FileExistsException} with {@code null}
     * as its error detail message.
     */
    public FileExistsException() {
        // Leaves the detail message null.
        super();
    }

    /**
     * Constructs an {@code FileExistsException} with the specified detail message.
     *
     * @param message
     *        The detail message (which is saved for later retrieval
     *        by the {@link Throwable#getMessage()} method)
     */
    public FileExistsException(final String message) {
        super(message);
    }

    /**
     * Construct a {@link IOException} with the specified detail message
     * including the file path.
     * <p>
     * The error message will have "File " prepended to {@code file}
     * and " exists" appended to the end of the message.
     *
     * @param file
     *        is used to provide the path of the problematic file
     */
    public FileExistsException(final File file) {
        // Relies on File.toString, which gives the path as constructed. A null file yields "File
        // null exists".
        super("File " + file + " exists");
    }
}
