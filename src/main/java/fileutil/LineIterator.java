package fileutil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * Iterate over the lines of a {@link Reader}.
 *
 * <p>
 * <code>LineIterator</code> stops at end of file (EOF). With a {@link Reader}, there is
 * <em>no</em> way to tell if the {@link LineIterator} stopped because of EOF or because the data isn't available <em>yet</em>. In
 * addition, <code>LineIterator</code> is <em>not</em> designed to deal with multi-threaded invocations.
 * </p>
 *
 * @see Reader
 */
public class LineIterator implements Iterator<String>, Closeable {

    @Deprecated
    public static void closeQuietly(final LineIterator iterator) {
        IOUtils.closeQuietly(iterator);
    }

    /**
     * A BufferedReader passed in is used as is, not wrapped, so closing this iterator closes the
     * caller's reader.
     */
    public final BufferedReader reader;

    /**
     * Holds the one line read ahead by hasNext. Null means no line is pending.
     */
    public String bufferedLine;

    /**
     * Set at end of input or on close. Once set, hasNext never reads again.
     */
    public boolean finished;

    /**
     * Constructs an iterator of the lines for a <code>Reader</code>.
     *
     * @param reader the <code>Reader</code> to read from, not null
     * @throws NullPointerException if the reader is null
     */
    public LineIterator(final Reader reader) {
        Objects.requireNonNull(reader, "reader");
        if (reader instanceof BufferedReader) {
            this.reader = (BufferedReader) reader;
        } else {
            this.reader = new BufferedReader(reader);
        }
    }

    /**
     * Indicates whether the Reader has more lines.
     *
     * @return {@code true} if the Reader has more lines
     * @throws IllegalStateException if an IO exception occurs
     */
    @Override
    public boolean hasNext() {
        // Repeated hasNext calls return the pending line without consuming more input.
        if (bufferedLine != null) {
            return true;
        }
        if (finished) {//如果已经结束
            return false;
        }
        try {
            String line;
            // Lines rejected by isValidLine are dropped, so one hasNext call may consume many
            // lines.
            while (true) { //循环读每一行
                line = reader.readLine();
                if (line == null) {
                    finished = true;
                    return false;//已经没有了
                }
                if (isValidLine(line)) {//检查行的合法性
                    bufferedLine = line;
                    return true;
                }
            }
        } catch (final IOException e) {
            // The iterator is closed before rethrowing. A failure while closing is attached to the
            // read error as suppressed. The error is wrapped because Iterator methods cannot throw
            // IOException.
            IOUtils.closeQuietly(this, opr -> {
                e.addSuppressed(opr);
            });

            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the next line in the wrapped <code>Reader</code>.
     *
     * @return the next line from the input
     * @throws NoSuchElementException if there is no line to return
     */
    @Override
    public String next() {
        return nextLine();
    }

    /**
     * Returns the next line in the wrapped <code>Reader</code>.
     *
     * @return the next line from the input
     * @throws NoSuchElementException if there is no line to return
     * @deprecated Use {@link #next()}
     */
    @Deprecated
    public String nextLine() { //提供读到的行
        // next works without a prior hasNext, because hasNext does the read-ahead.
        if (!hasNext()) {
            throw new NoSuchElementException("No more lines");
        }
        final String currentLine = bufferedLine; //读到的行
        // Clearing the pending line makes the next call read fresh input.
        bufferedLine = null;
        return currentLine;
    }

    /**
     * Overridable method to validate each line that is returned.
     *
     * @param line the line that is to be validated
     * @return {@code true} if valid, {@code false} to remove from the iterator
     */
    public boolean isValidLine(final String line) {
        return true;
    }

    /**
     * Unsupported.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove not supported");
    }

    @Override
    public void close() throws IOException { //关闭
        // The flags are reset before closing the reader, so hasNext returns false even if the
        // close throws.
        finished = true;
        bufferedLine = null;
        IOUtils.close(reader);
    }
}
