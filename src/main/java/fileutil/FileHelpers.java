/*
 * Declares an empty final class with no members of its own.
 */
package fileutil;

public final class FileHelpers {
}
