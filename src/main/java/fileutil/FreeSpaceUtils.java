package fileutil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * Utilities for checking the amount of free space on a drive.
 */
@Deprecated
public class FreeSpaceUtils {

    @Deprecated
    public FreeSpaceUtils() {}

    /**
     * Checks the available space on a given path.
     * 
     * @param path  the path to check free space for, not null
     * @return  the amount of free space in bytes
     * @throws IOException if an error occurs when finding the free space
     */
    @Deprecated
    public static long getFreeSpace(String path) throws IOException {
            // Returns bytes, unlike the getFreeSpaceKb overloads, which divide by 1024.
            return getFreeSpaceBytes(path);
    }

    /**
     * Checks the available space on the drive of the current directory.
     * 
     * @param timeout  not used
     * @return the amount of free space in kilobytes
     * @throws IOException if an error occurs when finding the free space
     */
    @Deprecated
    public static long getFreeSpaceKb(final long timeout) throws IOException {
        // The timeout is passed along, but the final overload never reads it.
        return getFreeSpaceKb(FileUtils.current().getAbsolutePath(), timeout);
    }

    /**
     * Checks the available space on the drive of the current directory.
     * 
     * @return  the amount of free space in kilobytes
     * @throws IOException if an error occurs when finding the free space
     */
    @Deprecated
    public static long getFreeSpaceKb() throws IOException {
        // -1 only fills the unused timeout parameter.
        return getFreeSpaceKb(-1);
    }


    /**
     * Checks the available space on a given path.
     *
     * @param path  the path to check free space for, not null
     * @return  the amount of free space in kilobytes
     * @throws IOException if an error occurs when finding the free space
     */
    @Deprecated
    public static long getFreeSpaceKb(final String path) throws IOException {
        return getFreeSpaceKb(path, -1);
    }

    /**
     * Checks the available space on a given path.
     *
     * @param path  the path to check free space for, not null
     * @param timeout  not used
     * @return the amount of free drive space on the drive or volume containing the specified path in kilobytes
     * @throws IOException if an error occurs when finding the free space
     * @throws IllegalArgumentException if the path does not exist
     */
    @Deprecated
    public static long getFreeSpaceKb(final String path, final long timeout) throws IOException {
        // Integer division truncates, so 1,536 free bytes report as 1 KB and 1,023 report as 0.
        return getFreeSpaceBytes(path) / 1024L;
    }

    /**
     * Checks the available space on a given path.
     * 
     * @param pathStr the path to check free space for.
     * @return the amount of free drive space on the drive or volume containing the specified path in bytes
     * @throws IOException if an error occurs when finding the free space
     * @throws IllegalArgumentException if the path does not exist.
     * @throws java.nio.file.InvalidPathException if the path is invalid such that it cannot be converted to a Path.
     */
    public static long getFreeSpaceBytes(final String pathStr) throws IOException {
	    // A null path fails here with a NullPointerException naming "pathStr", before Paths.get
	    // sees it.
	    Objects.requireNonNull(pathStr, "pathStr");
        final Path path = Paths.get(pathStr);
        // A missing path raises IllegalArgumentException rather than IOException or a zero result.
        if (!Files.exists(path)) {
            throw new IllegalArgumentException(PathMessages.noSuchFile(path));
        }
        // The path is made absolute before usable space is read.
        return Files.getFileStore(path.toAbsolutePath()).getUsableSpace();
    }

}
