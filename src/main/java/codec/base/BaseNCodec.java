package codec.base;

import textutil.StringUtils;

import java.util.Arrays;

/**
 * Abstract superclass for Base-N encoders and decoders.
 */
public abstract class BaseNCodec {

	/**
	 * Holds all per-call streaming state. The codec's own fields are final, so one codec can serve
	 * several contexts.
	 */
	public static class Context2 {

		/**
		 * Place holder for the bytes we're dealing with for our based logic. Bitwise operations store and extract the encoding or decoding from this variable.
		 */
		public int ibitWorkArea;

		/**
		 * Place holder for the bytes we're dealing with for our based logic. Bitwise operations store and extract the encoding or decoding from this variable.
		 */
		public long lbitWorkArea;

		/**
		 * Buffer for streaming.
		 */
		public byte[] buffer;

		/**
		 * Position where next character should be written in the buffer.
		 */
		public int pos;

		/**
		 * Position where next character should be read from the buffer.
		 */
		public int readPos;

		/**
		 * Boolean flag to indicate the EOF has been reached.
		 */
		public boolean eof;

		/**
		 * Variable tracks how many characters have been written to the current line.
		 */
		public int currentLinePos;

		/**
		 * Tracks the position within the current block.
		 */
		public int modulus;

		/**
		 * Returns a String useful for debugging (especially within a debugger.)
		 *
		 * @return a String useful for debugging.
		 */
		@SuppressWarnings("boxing") // OK to ignore boxing here
		@Override
		public String toString() {
			return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, modulus=%s, pos=%s, readPos=%s]", //
					this.getClass().getSimpleName(), Arrays.toString(buffer), currentLinePos, eof, ibitWorkArea, lbitWorkArea, modulus, pos, readPos);
		}
	}

	/**
	 * Defines the end of stream return value.
	 */
	public static final int EOF = -1;

	/**
	 * MIME chunk size.
	 */
	public static final int MIME_CHUNK_SIZE = 76;

	/**
	 * PEM chunk size.
	 */
	public static final int PEM_CHUNK_SIZE = 64;

	/**
	 * Each resize doubles the buffer: 8192, then 16384, then 32768 bytes.
	 */
	public static final int BUFFER_RESIZE_FACTOR = 2;

	/**
	 * Defines the default buffer size - currently {@value}.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 8192;

	/**
	 * The mask to select and retrieve 8 bits.
	 */
	public static final int MASK_8BITS = 0xff;

	/**
	 * Byte used to pad output.
	 */
	public static final byte PAD_DEFAULT = '='; // Allow static access to default

	/**
	 * Tests if a given byte is whitespace.
	 *
	 * Whitespace is defined as space, tab, CR, LF.
	 *
	 * @param byteToCheck byte to test
	 * @return {@code true} if the byte is a whitespace character, {@code false} otherwise
	 */
	public static boolean isWhiteSpace(final byte byteToCheck) {
		// Only these four bytes count as whitespace; form feed and other control bytes do not.
		switch (byteToCheck) {
		case ' ':
		case '\n':
		case '\r':
		case '\t':
			return true;
		default:
			return false;
		}
	}

	/** Pad byte used in this codec. */
	public final byte pad;

	/** Number of bytes in each full block of unencoded data, e.g. 3 for Base64 and 5 for Base32 */
	public final int unencodedBlockSize;

	/** Number of bytes in each full block of encoded data, e.g. 4 for Base64 and 8 for Base32 */
	public final int encodedBlockSize;

	/**
	 * Chunksize for encoding. Not used when decoding. A value of zero or less implies no chunking of the encoded data. Rounded down to nearest multiple of encodedBlockSize.
	 */
	public final int lineLength;

	/**
	 * Size of chunk separator. Not used unless {@link #lineLength} &gt; 0.
	 */
	public final int chunkSeparatorLength;

	/**
	 * Constructs a new {@link BaseNCodec}.
	 *
	 * @param unencodedBlockSize the size of an unencoded block (e.g. Base64 = 3)
	 * @param encodedBlockSize   the size of an encoded block (e.g. Base64 = 4)
	 * @param lineLength         if &gt; 0, use chunking with a length {@code lineLength}
	 * @param chunkSeparatorLength         the chunk separator length, if relevant
	 */
	public BaseNCodec(final int unencodedBlockSize, final int encodedBlockSize, final int lineLength, final int chunkSeparatorLength) {
		// Pad is always '='; no constructor argument sets another value.
		this.pad = PAD_DEFAULT;
		this.unencodedBlockSize = unencodedBlockSize;
		this.encodedBlockSize = encodedBlockSize;
		// Chunking needs both a positive line length and a positive separator length. Otherwise
		// lineLength is stored as 0.
		final boolean useChunking = lineLength > 0 && chunkSeparatorLength > 0;
		// Rounds down to whole encoded blocks: with block size 4, 76 stays 76 and 75 becomes 72. A
		// length of 3 becomes 0, which turns chunking off.
		this.lineLength = useChunking ? lineLength / encodedBlockSize * encodedBlockSize : 0;
		// Stored even when chunking is off; getEncodedLength ignores it then.
		this.chunkSeparatorLength = chunkSeparatorLength;
	}

	/**
	 * Gets the amount of buffered data from the given context that is available for reading.
	 *
	 * @param context the context to be used
	 * @return the amount of buffered data available for reading
	 */
	public int available(final Context2 context) {
		// A null buffer means nothing was ever written or everything has been read.
		return context.buffer != null ? context.pos - context.readPos : 0;
	}

	/**
	 * Returns whether or not the {@code octet} is in the current alphabet. Does not allow whitespace or pad.
	 *
	 * @param value The value to test
	 *
	 * @return {@code true} if the value is defined in the current alphabet, {@code false} otherwise.
	 */
	public abstract boolean isInAlphabet(byte value);

	/**
	 * Decodes all of the provided data, starting at inPos, for inAvail bytes. Called once with the data to decode, and once with inAvail set to "-1" to alert decoder that EOF has been reached.
	 *
	 * @param in      byte[] array of ascii data to decode.
	 * @param inPos   Position to start reading data from.
	 * @param inAvail Amount of bytes available from input for decoding.
	 * @param context the context to use
	 */
	public abstract void decode(byte[] in, int inPos, int inAvail, Context2 context);

	/**
	 * Decodes a byte[] containing characters in the Base-N alphabet.
	 *
	 * @param pArray A byte array containing Base-N character data
	 * @return a byte array containing binary data, or the input itself if it is null or empty
	 */
	public byte[] decode(final byte[] pArray) {
		// Null and empty input are returned as the same reference, not a new array.
		if (pArray == null || pArray.length == 0) {
			return pArray;
		}
		// A fresh context per call, so this method keeps no state between calls.
		final Context2 context = new Context2();
		decode(pArray, 0, pArray.length, context);
		// Notify decoder of EOF.
		decode(pArray, 0, EOF, context);

		// Sized from pos alone, which assumes nothing was read from this fresh context yet.
		final byte[] result = new byte[context.pos];
		readResults(result, 0, result.length, context);
		return result;
	}

	/**
	 * Decodes a String containing characters in the Base-N alphabet.
	 *
	 * @param pArray A String containing Base-N character data
	 * @return a byte array containing binary data
	 */
	public byte[] decode(final String pArray) {
		return decode(StringUtils.getBytes(pArray));
	}

	/**
	 * Encodes a byte[] containing binary data into a String containing characters in the Base-N alphabet.
	 *
	 * @param pArray A byte array containing binary data
	 * @return A String containing only Base-N character data
	 */
	public String encodeToString(final byte[] pArray) {
		return StringUtils.newString(encode(pArray));
	}

	/**
	 * Encodes a byte[] containing binary data into a String containing characters in the Base-N alphabet.
	 *
	 * @param pArray A byte array containing binary data
	 * @return A String containing only Base-N character data
	 */
	public String encodeAsString(final byte[] pArray) {
		return StringUtils.newString(encode(pArray));
	}

	/**
	 * Encodes all of the provided data, starting at inPos, for inAvail bytes. Must be called at least twice: once with the data to encode, and once with inAvail set to "-1" to alert encoder that EOF has been reached, so flush last remaining bytes.
	 *
	 * @param in      byte[] array of binary data to encode.
	 * @param inPos   Position to start reading data from.
	 * @param inAvail Amount of bytes available from input for encoding.
	 * @param context the context to be used
	 */
	public abstract void encode(byte[] in, int inPos, int inAvail, Context2 context);

	/**
	 * Encodes a byte[] containing binary data, into a byte[] containing characters in the alphabet.
	 *
	 * @param pArray a byte array containing binary data
	 * @return A byte array containing only the base N alphabetic character data
	 */
	public byte[] encode(final byte[] pArray) {
		if (pArray == null || pArray.length == 0) {
			return pArray;
		}
		final Context2 context = new Context2();
		encode(pArray, 0, pArray.length, context);
		encode(pArray, 0, EOF, context); // Notify encoder of EOF.
		// Sized as the unread span, pos minus readPos.
		final byte[] buf = new byte[context.pos - context.readPos];
		readResults(buf, 0, buf.length, context);
		return buf;
	}

	/**
	 * Ensures that the Context2 has a buffer to use.
	 *
	 * @param i      provisional number of bytes to ensure (on top of the current write position).
	 * @param context the context to be used
	 * @return a byte array for holding the current buffer plus {@code i} extra bytes.
	 */
	public byte[] ensureBufferSize(final int i, final Context2 context) {
		// First use allocates the default size, whatever i asks for.
		if (context.buffer == null) {
			return resizeBuffer(context);
		}
		// Resizes only when fewer than i bytes remain after pos.
		if (context.buffer.length - context.pos < i) {
			return resizeBuffer(context);
		}
		return context.buffer;
	}

	/**
	 * Gets the default buffer size. Can be overridden.
	 *
	 * @return the default buffer size.
	 */
	public int getDefaultBufferSize() {
		return DEFAULT_BUFFER_SIZE;
	}

	/**
	 * Calculates the amount of data the given byte[] contains, and returns the encoded size, including chunk separators.
	 *
	 * @param pArray The byte array.
	 * @return The length of the encoded array.
	 */
	public long getEncodedLength(final byte[] pArray) {
		// Rounds up to whole blocks. For Base64 (3, 4), 10 bytes give (10 + 2) / 3 = 4 blocks, so
		// 16 chars. The long cast keeps the product from overflowing int.
		final long len = ((pArray.length + unencodedBlockSize - 1) / unencodedBlockSize) * (long) encodedBlockSize;
		if (lineLength > 0) { // We're using chunking
			// Round up to nearest multiple
			return len + ((len + lineLength - 1) / lineLength) * chunkSeparatorLength;
		}
		return len;
	}

	/**
	 * Tests a given byte array to see if it contains any characters within the alphabet or PAD.
	 *
	 * @param arrayOctet byte array to test
	 * @return {@code true} if any byte is a valid character in the alphabet or PAD; {@code false} otherwise
	 */
	public boolean containsAlphabetOrPad(final byte[] arrayOctet) {
		// Null input has nothing to find, so the result is false.
		if (arrayOctet == null) {
			return false;
		}
		for (final byte element : arrayOctet) {
			// Pad counts here, even though isInAlphabet(byte) excludes it.
			if (pad == element || isInAlphabet(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if this object has buffered data for reading.
	 *
	 * @param context the context to be used
	 * @return true if there is data still available for reading.
	 */
	public boolean hasData(final Context2 context) {
		// Stays true until readResults drains the buffer and drops it.
		return context.buffer != null;
	}

	/**
	 * Tests a given byte array to see if it contains only valid characters within the alphabet.
	 *
	 * <p>
	 * The method optionally treats whitespace and pad as valid.
	 * </p>
	 *
	 * @param values byte array to test
	 * @param allowWSPad if {@code true}, then whitespace and PAD are also allowed
	 *
	 * @return {@code true} if all bytes are valid characters in the alphabet (or whitespace and pad, if allowed), {@code false} otherwise.
	 */
	public boolean isInAlphabet(final byte[] values, final boolean allowWSPad) {
		// An empty array returns true.
		for (int i = 0; i < values.length; i++) {
			final boolean isInAlphabet = isInAlphabet(values[i]);
			if (!isInAlphabet) {
				if (allowWSPad) {
					final byte c = values[i];
					if (c == pad || isWhiteSpace(c)) {
						continue;
					}
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests a given String to see if it contains only valid characters within the alphabet. Whitespace and pad are treated as valid.
	 *
	 * @param basen          String to test
	 *
	 * @return {@code true} if all characters in the String are valid characters in the alphabet or if the String only contains whitespace and/or pad; {@code false} otherwise
	 */
	public boolean isInAlphabet(final String basen) {
		return isInAlphabet(StringUtils.getBytes(basen), true);
	}

	/**
	 * Extracts buffered data into the provided byte[] array, starting at position bPos, up to a maximum of bAvail bytes. Returns how many bytes were actually extracted.
	 *
	 * @param b        byte[] array to extract the buffered data into.
	 * @param bPos     position in byte[] array to start extraction at.
	 * @param bAvail   amount of bytes we're allowed to extract. We may extract fewer (if fewer are available).
	 * @param context the context to be used
	 *
	 * @return The number of bytes successfully extracted into the provided byte[] array.
	 */
	public int readResults(final byte[] b, final int bPos, final int bAvail, final Context2 context) {
		// Returns EOF only when nothing is buffered and eof is set. A 0 means no data yet.
		if (context.buffer != null) {
			// Copies at most bAvail bytes; the rest stays for the next call.
			final int len = Math.min(available(context), bAvail);
			System.arraycopy(context.buffer, context.readPos, b, bPos, len);
			context.readPos += len;
			// Once drained, the buffer is dropped, so the next write reallocates at the default
			// size.
			if (context.readPos >= context.pos) {
				context.buffer = null; // so hasData() will return false, and this method can return -1
			}
			return len;
		}
		return context.eof ? EOF : 0;
	}

	/**
	 * Resize the buffer.
	 *
	 * @param context the context to be used
	 * @return the resized buffer
	 */
	public final byte[] resizeBuffer(final Context2 context) {
		if (context.buffer == null) {
			// Positions are reset because the new buffer holds no data.
			context.buffer = new byte[getDefaultBufferSize()];
			context.pos = 0;
			context.readPos = 0;
		} else {
			// Copies the whole old array, including bytes already read, so pos and readPos stay
			// valid offsets.
			final byte[] b = new byte[context.buffer.length * BUFFER_RESIZE_FACTOR];
			System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
			context.buffer = b;
		}
		return context.buffer;
	}
}
