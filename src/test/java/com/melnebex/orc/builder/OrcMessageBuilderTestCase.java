/*
 * Exercises OrcMessageWriter end to end. Each test builds a message through the writer calls, ends
 * it, and compares the ISO-8859-1 text. The first ten characters of that text are the zero-padded
 * byte count of the rest.
 */
package com.melnebex.orc.builder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import junit.framework.TestCase;

public class OrcMessageBuilderTestCase
    extends TestCase {

    private IOrcMessageWriter writer;

	protected void setUp()
		throws Exception {
		super.setUp();
        writer = new OrcMessageWriter();
	}

    private String getOutput() {
        final byte[] bytes = writer.getBytes();
        try {
            return new String(bytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // cannot happen ISO-8859-1 is a default charset
            throw new IllegalStateException(
                e.getMessage());
        }
    }

	public void testSingleScalar() {
		writer.start();
        writer.scalar("foo", "bar");
        writer.end();
		// The prefix counts the bytes after it: "{foo=bar}" is nine characters, hence 0000000009.
		assertEquals("0000000009{foo=bar}", getOutput());
	}

    public void testTwoScalars() {
        writer.start()
            .scalar("foo", "bar")
            .scalar("x", 2)
            .end();
        // The second scalar adds "|x=2", four more bytes, giving 13; the int is written through
        // the int overload.
        assertEquals("0000000013{foo=bar|x=2}", getOutput());
    }

	public void testDictionary() {
		writer.start();
        writer.dict("message_info").scalar("message_type","LOGIN").endDict();
        writer.scalar("login_id","user");
        writer.end();
        assertEquals(
            "0000000049{message_info={message_type=LOGIN}|login_id=user}",
            getOutput()
        );
	}

	/**
	 * Reuses the writer from setUp: reset must clear the earlier buffer, otherwise the second
	 * test's expected length and text would not match.
	 */
	public void testReuse()
		throws ParseException, IOException {
		testSingleScalar();
        writer.reset();
		testTwoScalars();
	}

	public void testWrite()
		throws IOException {
		final ByteArrayOutputStream byteArrayOutputStream =
            new ByteArrayOutputStream();
		// Builds the dictionary message first because write refuses a message that has not been
		// ended.
		testDictionary();
        ((OrcMessageWriter) writer).write(byteArrayOutputStream);
        assertEquals(
            "0000000049{message_info={message_type=LOGIN}|login_id=user}",
            new String(
                byteArrayOutputStream.toByteArray(),
                "ISO-8859-1"
            )
        );
	}

}
