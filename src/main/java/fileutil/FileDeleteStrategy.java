package fileutil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * <p>Defines how to delete a file or directory.</p>
 *
 * <p>This class defines the behaviour for deleting files and directories.</p>
 */
public class FileDeleteStrategy {

    /** Singleton instance for a normal file delete. */
    public static final FileDeleteStrategy NORMAL = new FileDeleteStrategy("Normal");
    /** Singleton instance for a forced file delete. */
    public static final FileDeleteStrategy FORCE = new ForceFileDeleteStrategy();

    /** The name of the strategy. */
    public final String name;

    /**
     * Creates an instance with the allocated name.
     *
     * @param name  the name
     */
    public FileDeleteStrategy(final String name) {
        this.name = name;
    }

    /**
     * Deletes a file or directory if it exists.
     *
     * @param fileToDelete  the file or directory to delete
     * @throws IOException if deletion failed
     */
    public void forceDelete(final File fileToDelete) throws IOException {
        // A missing file is not an error here. An existing file whose doDelete returns false, or
        // throws, ends in an IOException.
        if (fileToDelete.exists() && !doDelete(fileToDelete)) {
            throw new IOException("Deletion failed: " + fileToDelete);
        }
    }

    /**
     * Deletes a file or directory without throwing an exception.
     *
     * @param fileToDelete  the file or directory to delete, may be null
     * @return {@code true} if the file or directory was deleted or does not exist, otherwise
     * {@code false}
     */
    public boolean deleteQuietly(final File fileToDelete) {
        // Null and missing files both count as success, so a true result cannot tell "deleted"
        // from "nothing to delete".
        if (fileToDelete == null || !fileToDelete.exists()) {
            return true;
        }

        try {
            // An IOException becomes false. Unchecked exceptions from doDelete still propagate.
            return doDelete(fileToDelete);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file or directory.
     *
     * @param fileToDelete  the file or directory to delete
     * @return {@code true} once the deletion has been performed
     * @throws IOException if an error occurs while deleting a file or directory
     */
    public boolean doDelete(final File fileToDelete) throws IOException {
        // This version never returns false; a failure surfaces only as the exception from
        // FileUtils.delete.
        FileUtils.delete(fileToDelete);
        return true;
    }

    /**
     * Gets a descriptive name for the deletion strategy.
     *
     * @return a descriptive name for this strategy
     */
    @Override
    public String toString() {
        return "FileDeleteStrategy[" + name + "]";
    }

    // ForceFileDeleteStrategy
    //-----------------------------------------------------------------------
    /**
     * Force deletes a file or directory.
     */
    public static class ForceFileDeleteStrategy extends FileDeleteStrategy {

        /**
         * Creates a force delete strategy.
         */
        public ForceFileDeleteStrategy() {
            super("Force");
        }

        /**
         * Force deletes a file or directory.
         *
         * @param fileToDelete  the file or directory to delete
         * @return {@code true} once the deletion has been performed
         * @throws IOException if an error occurs while deleting a file or directory
         */
        @Override
        public boolean doDelete(final File fileToDelete) throws IOException {
            // Same contract as the parent, but delegates to FileUtils.forceDelete instead of
            // FileUtils.delete.
            FileUtils.forceDelete(fileToDelete);
            return true;
        }
    }
}
