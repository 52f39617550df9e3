package com.melnebex.orc.builder;

import com.melnebex.orc.parser.ByteBuffer;
import com.melnebex.util.text.number.NumberConversion;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Used to construct an ORC encoded message in memory.  Must be completed and
 * reset in between writes.  Not thread safe - if written to by multiple
 * threads the resulting message will probably be corrupt.
 */
public class OrcMessageWriter
	extends AbstractOrcMessageWriter {

    /** The number of nested dictionaries */
    private int openDictionaries;
	/** Used to check empty messages and dictionaries */
    private boolean atStartOfDictionary;
    /** Flag to prevent use of message before it is finished. Done to prevent
     * operations like writing to the output stream before the ASCII packet
     * size has been calculated */
    private boolean complete = false;
    /** Stores entire message in memory */
    private ByteBuffer buf;

	public OrcMessageWriter() {
        buf = new ByteBuffer(1024);
        // reset lays down the ten-byte length placeholder, so every message starts from it.
        reset();
	}

    public void reset() {
        openDictionaries = 0;
        atStartOfDictionary = false;
        complete = false;
        buf.clear();
        // save room for ASCII packet size placeholder
        for (int ii = 0; ii < 10; ii++) {
            append('0');
        }
    }

    public IOrcMessageWriter start() {
        append('{');
        atStartOfDictionary = true;
        return this;
    }

    public void end() {
        // start() must be called first, and a message with no entries is refused.
        if (atStartOfDictionary) {
			throw new IllegalStateException("Empty message");
		}
		if (openDictionaries != 0) {
			throw new IllegalStateException("There are " + openDictionaries
						+ " open dictionaries");
		}
        append('}');
        // The length excludes the ten-byte prefix. Its digits overwrite the rightmost zeros, e.g.
        // 9 becomes "0000000009".
        final byte[] packetLength =
            NumberConversion.intToBytes(buf.length() - 10);
        // write ascii packet size placeholder
        for (int ii = 0; ii < packetLength.length; ii++) {
            buf.set(ii + 10 - packetLength.length, packetLength[ii]);
        }
        atStartOfDictionary = false;
        complete = true;
    }

    public IOrcMessageWriter scalar(final String key,
                            final String value,
                            final String charsetName)
        throws UnsupportedEncodingException {
        startKeyValue(key);
		// Null is written as the [None] marker and an empty string as "", so the two stay
		// distinguishable.
		if (null == value) {
			append("[None]");
		} else if (value.length() == 0) {
			append('"');
			append('"');
		} else {
            append(value, charsetName);
		}
        atStartOfDictionary = false;
        return this;
    }

    public IOrcMessageWriter dict(final String key) {
        startKeyValue(key);
		append('{');
		openDictionaries++;
        // Marks the new dictionary as empty, so its first entry gets no '|' and endDict can refuse
        // an empty one.
        atStartOfDictionary = true;
        return this;
    }

    public IOrcMessageWriter endDict() {
        if (atStartOfDictionary) {
			throw new IllegalStateException("Empty dictionary");
		}
		if (openDictionaries <= 0) {
			throw new IllegalStateException("No open dicitionary");
		}
		append('}');
		openDictionaries--;
        return this;
    }

	/**
	 * @return an ORC message byte array.  Must only be called after
     * the message has been completed
	 */
	public byte[] getBytes() {
        checkComplete();
		// Returns a new array on each call.
		final byte[] bytes = new byte[buf.length()];
		buf.getBytes(bytes);
		return bytes;
	}

	/**
	 * Writes message to the specified output stream.  Must only be called
     * after the message has been completed
	 * @throws IOException if writing fails
	 */
	public void write(final OutputStream outputStream)
		throws IOException {
        checkComplete();
		buf.write(outputStream);
		outputStream.flush();
	}

	/**
	 * @return hand-constructed orc packet
	 */
	public String toString() {
		// No completeness check here, so a partial message shows its placeholder zeros.
		final byte[] bytes = new byte[buf.length()];
		buf.getBytes(bytes);
		try {
			return new String(bytes, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// cannot happen ISO-8859-1 is a default charset
			throw new IllegalStateException(e.getMessage());
		}
	}



	/**
	 * Writes key and start of value
	 */
	private void startKeyValue(final String key) {
		// The '|' goes only between entries, never before the first entry of a dictionary.
		if (!atStartOfDictionary) {
			// not at start
			append('|');
		}
		append(key);
		append('=');
	}

	private void append(final char c) {
		buf.append(charToByte(c));
	}

	private byte charToByte(final char c) {
		// Keeps only the low 8 bits, which is exact for the ASCII structural characters written
		// here.
		return (byte) (c & 0xff);
	}

	private void append(final String s) {
		try {
			append(s, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// cannot happen ISO-8859-1 is a default charset
			throw new IllegalStateException(
                "Caught UnsupportedEncodingException which shouldn't happen");
		}
	}

	private void append(final String s, final String charsetName)
		throws UnsupportedEncodingException {
		final byte[] bytes = s.getBytes(charsetName);
		buf.append(bytes);
	}

    private void checkComplete() {
        if (!complete) {
            throw new IllegalStateException(
                "Message is not complete");
        }
    }

}
