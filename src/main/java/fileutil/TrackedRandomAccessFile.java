package fileutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Objects;

/**
 * Keeps the file and mode it was opened with, so callers can report them later.
 */
public final class TrackedRandomAccessFile extends RandomAccessFile {
    public final File file;
    public final String mode;

    public TrackedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
        this.file  = file;
        this.mode  = mode;
    }

    public File getFile() {
        return file;
    }

    public String getMode() {
        return mode;
    }

    @Override
    public String toString() {
        // Prints "null" when file is null instead of throwing.
        return Objects.toString(file);
    }

    /**
     * Creates a tracked access to a file with the given {@code name} argument and access mode.
     *
     * @param      name   the system-dependent filename.
     * @param      mode   the access mode.
     */
    public TrackedRandomAccessFile(String name, String mode) throws FileNotFoundException {
        super(name, mode);
        // When name is null the file field stays null.
        this.file = name != null ? new File(name) : null;
        this.mode = mode;
    }

}
