package com.melnebex.orc.builder;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.util.TimeZone;

/**
 * Defines the interface used for building an ORC encoded message.  Use this
 * component if you already have the message data stored in another format and
 * want to translate it to ORC before sending it.
 * An implementation of this interface is not thread safe.
 */
public interface IOrcMessageWriter {

	/**
	 * Resets state, so writer can be reused.
	 */
	void reset();

	/**
	 * Starts dictionary.
	 */
	IOrcMessageWriter start();

	/**
	 * Completes message.  No calls can be made after calling this method
	 * (except reset).
	 */
	void end();

	//
	// Writes scalars.
	//

    /**
     * Writes a scalar value to the message.
     * @param key the key of the scalar
     * @param value the value of the scalar
     */
    IOrcMessageWriter scalar(final String key, final String value);

	/**
	 * Writes a scalar value to the message.
	 * @param key the key of the scalar
	 * @param value the value of the scalar
     * @param charsetName the charset used when encoding the string
	 */
	IOrcMessageWriter scalar(final String key, final String value,
		final String charsetName)
		throws UnsupportedEncodingException;

	//
	// Convenience methods for writing java datetypes.
	//

	/**
	 * Writes a boolean value to the message.
	 * @param key the key of the scalar
	 * @param value the boolean value
	 */
	IOrcMessageWriter scalar(final String key, final boolean value);

    /**
     * Writes an int value to the message.
     * @param key the key of the scalar
     * @param value the int value
     */
	IOrcMessageWriter scalar(final String key, final int value);

	/**
	 * Writes a double value to the message.
	 * @param key the key of the scalar
	 * @param value the double value
	 */
	IOrcMessageWriter scalar(final String key, final double value);

	/**
	 * Writes a BigDecimal value to the message.
	 * @param key the key of the scalar
	 * @param value the BigDecimal value
	 */
	IOrcMessageWriter scalar(final String key, final BigDecimal value);

	/**
	 * Writes a date value.
	 * @param key the key of the scalar
	 * @param value the date value
     * @param timeZone the time zone used to encode the date
	 */
	IOrcMessageWriter scalar(
        final String key,
		final Date value,
        final TimeZone timeZone);

	/**
	 * Writes a time value.
	 * @param key the key of the scalar
	 * @param value the TIME value
     * @param timeZone the time zone used to encode the time
	 */
	IOrcMessageWriter scalar(
        final String key,
		final Time value,
        final TimeZone timeZone);


	//
	// Writes dictionaries.
	//

	/**
	 * Writes the opening of the specified dictionary and returns a new
	 * dictionary writer.
	 */
	IOrcMessageWriter dict(final String dictKey);

	/**
	 * The writer has finished writing a dictionary.
	 */
	IOrcMessageWriter endDict();

	/**
	 * Returns the handcrafted ORC packet as a byte array.
	 */
	byte[] getBytes();

}
