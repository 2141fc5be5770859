/*
 * Tests a set of file helpers. A LineIterator reads one line ahead, filters lines and closes its
 * reader on an error. Delete strategies are tried on a non-empty folder, and free space is looked
 * up for a present and a missing path. It also converts between Instant, milliseconds and
 * 100-nanosecond ticks counted from before the Unix epoch, and touches a file's time.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.time.FileTimes;
import fileutil.FileDeleteStrategy;
import fileutil.FreeSpaceUtils;
import fileutil.LineIterator;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lineIteratorReadsAheadFiltersAndEnds() {
        // The override drops empty lines, so the blank second line is never returned.
        LineIterator lines = new LineIterator(new StringReader("one\n\ntwo\n")) {
            @Override
            public boolean isValidLine(String line) {
                return !line.isEmpty();
            }
        };
        assertTrue(lines.hasNext());
        // A second hasNext returns the cached line instead of reading another one.
        assertTrue(lines.hasNext());
        List<String> read = new ArrayList<>();
        lines.forEachRemaining(read::add);
        assertEquals(List.of("one", "two"), read);
        try {
            // Past the last line, next throws rather than returning null.
            lines.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void lineIteratorWrapsAReadErrorAndCloses() {
        Reader failing = new Reader() {
            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                // Every read fails, and close fails too, to show that both failures reach the
                // caller.
                throw new IOException("disk gone");
            }

            @Override
            public void close() throws IOException {
                throw new IOException("close failed");
            }
        };
        LineIterator lines = new LineIterator(failing);
        try {
            // The read error arrives wrapped in an IllegalStateException, with the failed close
            // attached as suppressed to that IOException.
            lines.hasNext();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("disk gone", e.getCause().getMessage());
            assertEquals("close failed", e.getCause().getSuppressed()[0].getMessage());
        }
        // The iterator closed itself on the error, so it now reports no more lines.
        assertFalse(lines.hasNext());
    }

    @Test
    public void deleteStrategies() throws IOException {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "a.txt").toPath(), new byte[] {1});
        // A null file counts as deleted.
        assertTrue(FileDeleteStrategy.NORMAL.deleteQuietly(null));
        // NORMAL deletes only an empty folder, so it returns false here, and forceDelete below
        // throws.
        assertFalse(FileDeleteStrategy.NORMAL.deleteQuietly(dir));
        try {
            FileDeleteStrategy.NORMAL.forceDelete(dir);
            fail();
        } catch (IOException expected) {
        }
        // FORCE removes the folder's contents first.
        FileDeleteStrategy.FORCE.forceDelete(dir);
        assertFalse(dir.exists());
        // Deleting a path that no longer exists does not throw.
        FileDeleteStrategy.NORMAL.forceDelete(dir);
    }

    @Test
    public void freeSpaceOfAPathAndOfAMissingOne() throws IOException {
        String root = tmp.getRoot().getPath();
        assertTrue(FreeSpaceUtils.getFreeSpaceBytes(root) > 0);
        try {
            FreeSpaceUtils.getFreeSpaceBytes(root + "/missing");
            fail();
        } catch (IllegalArgumentException e) {
            // The message names the path that was not found.
            assertTrue(e.getMessage().endsWith("missing"));
        }
    }

    @Test
    public void fileTimesConvertTicksAndTouch() throws IOException {
        // Millisecond 0 is 116444736000000000 ticks, and 10,000,000 ticks more is one second, so
        // one tick is 100 ns.
        assertEquals(Instant.ofEpochSecond(1), FileTimes.ticksToInstant(116444736010000000L));
        assertEquals(116444736000000000L, FileTimes.millisToTicks(0));
        // The conversion saturates at Long.MAX_VALUE rather than overflowing.
        assertEquals(Long.MAX_VALUE, FileTimes.millisToTicks(Long.MAX_VALUE));
        Instant instant = Instant.ofEpochSecond(1_700_000_000L, 123_456_700);
        // The nanos are a multiple of 100, so the round trip through ticks loses nothing.
        assertEquals(instant, FileTimes.ticksToInstant(FileTimes.instantToTicks(instant)));
        assertFalse(FileTimes.fitsInt32(FileTime.from(Instant.parse("2100-01-01T00:00:00Z"))));

        Path file = tmp.newFile().toPath();
        Files.setLastModifiedTime(file, FileTime.fromMillis(0));
        // Touching sets the modification time to the current time, which moves it off 0.
        FileTimes.touchPath(file);
        assertTrue(Files.getLastModifiedTime(file).toMillis() > 0);
    }
}
