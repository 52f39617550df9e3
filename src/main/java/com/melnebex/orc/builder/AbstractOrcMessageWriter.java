package com.melnebex.orc.builder;

import com.melnebex.orc.OrcTypes;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.util.TimeZone;

/**
 * Abstract base class of implementations of
 * <code>IOrcMessageWriter</code>.
 */
public abstract class AbstractOrcMessageWriter
	implements IOrcMessageWriter {

	//
	// Convenience methods for writing java datetypes.
	//

	/**
	 * Writes a boolean value to the message.
	 * @param key the key of the scalar
	 * @param value the boolean value
	 */
	public IOrcMessageWriter scalar(final String key, final boolean value) {
		// Every typed overload converts through OrcTypes and ends in scalar(String, String). The
		// wire form of each type is therefore defined in OrcTypes.
		return scalar(key, OrcTypes.toOrc(value));
	}

	/**
	 * Writes an int value to the message.
	 * @param key the key of the scalar
	 * @param value the int value
	 */
	public IOrcMessageWriter scalar(final String key, final int value) {
		return scalar(key, OrcTypes.toOrc(value));
	}

	/**
	 * Writes a double value to the message.
	 * @param key the key of the scalar
	 * @param value the double value
	 */
	public IOrcMessageWriter scalar(final String key, final double value) {
		return scalar(key, OrcTypes.toOrc(value));
	}

	/**
	 * Writes a BigDecimal value to the message.
	 * @param key the key of the scalar
	 * @param value the BigDecimal value
	 */
	public IOrcMessageWriter scalar(final String key, final BigDecimal value) {
		return scalar(key, OrcTypes.toOrc(value));
	}

    /**
     * Writes a date value.
     * @param key the key of the scalar
     * @param value the date value
     */
	public IOrcMessageWriter scalar(
        final String key,
		final Date value,
        final TimeZone timeZone) {
		// The zone decides the calendar day written, so the same instant can encode as different
		// dates.
		return scalar(key, OrcTypes.toOrc(value, timeZone));
	}

    /**
     * Writes a time value.
     * @param key the key of the scalar
     * @param value the time value
     */
	public IOrcMessageWriter scalar(
        final String key,
		final Time value,
        final TimeZone timeZone) {
		return scalar(key, OrcTypes.toOrc(value, timeZone));
	}

	/**
	 * Writes a string value to the message.  Uses ISO-8859-1 to convert
	 * the string to a byte sequence.
	 * @param key the key of the scalar
	 * @param value the string value
	 */
	public IOrcMessageWriter scalar(final String key, final String value) {
        try {
            // ISO-8859-1 is a charset every Java platform must support, so this catch cannot run.
            // Characters outside Latin-1 are encoded as '?'.
            return scalar(key, value, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // cannot happen, uses default parameter
            throw new IllegalStateException(
                "Caught UnsupportedEncodingException "
                + "which shouldn't happen");
        }
	}

}
