package fileutil;

import java.io.IOException;

/**
 * An {@link IOException} carrying an integer error code.
 */
public class CodedIOException extends IOException {

    public static final long serialVersionUID = 1L;

    /**
     * A null cause gives "Null #<code>: Null". The %,d pattern groups digits by locale, so code
     * 1234 prints as "#1,234" in an English locale.
     */
    public static String formatMessage(final int code, final Throwable cause) {
        final String simpleName = cause == null ? "Null" : cause.getClass().getSimpleName();
        final String message = cause != null ? cause.getMessage() : "Null";
        return String.format("%s #%,d: %s", simpleName, code, message);
    }

    public final int code;

    /**
     * Constructs an {@link IOException} with the specified code and cause.
     *
     * <p>
     * The message is formatted as <code>{cause.class.simpleName} #{code}: {cause.message}</code>.
     * </p>
     * 
     * @param code The error code.
     * @param cause The exception cause.
     */
    public CodedIOException(final int code, final Throwable cause) {
        // The message is built before the code field is set, because super must run first.
        super(formatMessage(code, cause), cause);
        this.code = code;
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getCode() {
        return code;
    }

}
