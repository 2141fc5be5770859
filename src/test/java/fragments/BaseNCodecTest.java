/*
 * Tests the shared buffering, alphabet checks and length arithmetic of BaseNCodec through a
 * minimal hex subclass. HexCodec supplies only per-block encode and decode into the context
 * buffer. The base class drives those calls, signals end of input and grows the buffer.
 */
package fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import codec.base.BaseNCodec;

@RunWith(RobolectricTestRunner.class)
public class BaseNCodecTest {

    /** Base16 in its plainest form: the block coding that BaseNCodec leaves to a subclass. */
    static final class HexCodec extends BaseNCodec {
        static final String DIGITS = "0123456789ABCDEF";

        HexCodec(int lineLength) {
            // The block sizes pair one input byte with two hex characters; the line length and a
            // two-byte separator size feed into the encoded-length sum.
            super(1, 2, lineLength, 2);
        }

        @Override
        public boolean isInAlphabet(byte value) {
            // Only upper-case digits count, because the byte is searched for in DIGITS as a char.
            return DIGITS.indexOf(value) >= 0;
        }

        @Override
        public void encode(byte[] in, int inPos, int inAvail, Context2 context) {
            // A negative count is the end-of-input call. It only marks eof, since hex keeps no
            // partial block.
            if (inAvail < 0) {
                context.eof = true;
                return;
            }
            for (int i = inPos; i < inPos + inAvail; i++) {
                // Reserving two bytes before each write keeps pos within the buffer as the buffer
                // grows.
                byte[] buffer = ensureBufferSize(2, context);
                // The high nibble comes first: 'H' is 0x48, giving '4' and then '8'.
                buffer[context.pos++] = (byte) DIGITS.charAt((in[i] >> 4) & 0xf);
                buffer[context.pos++] = (byte) DIGITS.charAt(in[i] & 0xf);
            }
        }

        @Override
        public void decode(byte[] in, int inPos, int inAvail, Context2 context) {
            if (inAvail < 0) {
                context.eof = true;
                return;
            }
            // Pairs are read only while both digits exist, so a trailing odd digit is dropped.
            for (int i = inPos; i + 1 < inPos + inAvail; i += 2) {
                byte[] buffer = ensureBufferSize(1, context);
                buffer[context.pos++] = (byte) (DIGITS.indexOf(in[i]) << 4 | DIGITS.indexOf(in[i + 1]));
            }
        }
    }

    @Test
    public void encodesAndDecodesThroughTheSharedBuffering() {
        HexCodec codec = new HexCodec(0);
        assertEquals("4869", codec.encodeToString("Hi".getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals("Hi".getBytes(StandardCharsets.UTF_8), codec.decode("4869"));
        assertNull(codec.decode((String) null));

        // More than the default 8192-byte buffer forces resizeBuffer to grow it.
        byte[] big = new byte[5000];
        big[4999] = 0x7f;
        byte[] encoded = codec.encode(big);
        // Each byte becomes two characters, and line length 0 adds no line breaks.
        assertEquals(10000, encoded.length);
        assertArrayEquals(big, codec.decode(encoded));
    }

    @Test
    public void alphabetChecksAndEncodedLength() {
        HexCodec codec = new HexCodec(0);
        // Whitespace and the pad '=' pass this string check, even though HexCodec's own byte check
        // rejects them.
        assertTrue(codec.isInAlphabet("48 69\n="));
        assertFalse(codec.isInAlphabet("4G"));
        // This is true because of the pad byte alone.
        assertTrue(codec.containsAlphabetOrPad("zz=".getBytes(StandardCharsets.UTF_8)));
        assertEquals(6, codec.getEncodedLength(new byte[3]));
        // Line length 5 rounds down to 4 chars, so 6 chars take 2 separators of 2 bytes.
        assertEquals(10, new HexCodec(5).getEncodedLength(new byte[3]));
    }
}
