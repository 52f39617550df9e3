package com.melnebex.orc;

import com.melnebex.orc.constants.OrcConstants;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.TimeZone;

/**
 * Utility functions for marshalling Orc types into java objects.
 * Thread safe.
 */
public class OrcTypes {

	/** Thread safe double formatter */
	private static ThreadLocal doubleFormat = new ThreadLocal() {
		// Sixteen fraction digits and at least a two-digit exponent, e.g. 1269 becomes
		// "1.2690000000000000E03" and 0.2 becomes "2.0000000000000000E-01". DecimalFormat is not
		// thread safe, hence one instance per thread.
		protected Object initialValue() {
			return new DecimalFormat("0.0000000000000000E00;"
									 + "-0.0000000000000000E00");
		}
	};
	/** Thread safe date formatter */
	private static ThreadLocal dateFormat = new ThreadLocal() {
		protected Object initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};
	/** Thread safe time formatter */
	private static ThreadLocal timeFormat = new ThreadLocal() {
		protected Object initialValue() {
			// H = hours in 24-hr format
			// h = hours in 12-hr format
			return new SimpleDateFormat("HH:mm:ss");
		}
	};

	/**
	 * A key must start with an ASCII letter. Later characters may also be digits or an underscore.
	 */
	private final static BitSet FIRST_CHAR_SET;
	private final static BitSet REMAINING_CHAR_SET;

	static {
		FIRST_CHAR_SET = new BitSet(128);
		FIRST_CHAR_SET.set('A', 'Z' + 1);
		FIRST_CHAR_SET.set('a', 'z' + 1);

		REMAINING_CHAR_SET = new BitSet(128);
		REMAINING_CHAR_SET.or(FIRST_CHAR_SET);
		REMAINING_CHAR_SET.set('0', '9' + 1);
		REMAINING_CHAR_SET.set('_');
	}

	/**
	 * Converts an ORC string value to a Java <code>boolean</code>.
	 * Throws a <code>ParseException</code> if the string does not represent
	 * a valid boolean value.
	 */
	public static boolean toBoolean(String orcValue)
		throws ParseException {
		// Lower-casing first makes the match case-insensitive, provided the constant sets hold
		// lower-case entries. A null value throws NullPointerException.
		String lowerCaseValue = orcValue.toLowerCase();
		if (OrcConstants.TRUE_VALUES.contains(lowerCaseValue)) {
			return true;
		}
		if (OrcConstants.FALSE_VALUES.contains(lowerCaseValue)) {
			return false;
		}
		throw new ParseException(
			"not a boolean value: " + lowerCaseValue,
			0
		);
	}

	/**
	 * Converts a boolean value to an ORC string.
	 */
	public static String toOrc(boolean value) {
		return value ? "true" : "false";
	}

	/**
	 * Converts an ORC string value to a Java <code>int</code>.
	 * Throws a <code>NumberFormatException</code> if the string does not
	 * represent a valid integer.
	 */
	public static int toInteger(String orcValue)
		throws NumberFormatException {
		return Integer.parseInt(orcValue);
	}

	/**
	 * Converts an integer value to an ORC string.
	 */
	public static String toOrc(int value) {
		return String.valueOf(value);
	}

	/**
	 * Converts an ORC string value to a Java <code>double</code>.
	 * Throws a <code>NumberFormatException</code> if the string does not
	 * represent a valid number.
	 */
	public static double toDouble(String orcValue)
		throws NumberFormatException {
		// Whole numbers that fit in an int are parsed as integers. Fractions, exponents and larger
		// values fall through to the exponent format.
		try {
			// check for whole number representation
			return toInteger(orcValue);
		} catch (NumberFormatException ex) {
			try {
				// NumberFormat.parse reads from the start and may stop before the end, so the whole
				// string must be consumed. A failure is rethrown as NumberFormatException.
				ParsePosition pos = new ParsePosition(0);
				Number number = getThreadLocalDoubleFormat().parse(orcValue, pos);
				if (number == null || pos.getIndex() != orcValue.length()) {
					throw new ParseException(orcValue, pos.getIndex());
				}
				return number.doubleValue();
			} catch (ParseException ex2) {
				throw new NumberFormatException(orcValue);
			}
		}
	}

	/**
	 * Converts a double or float value to an ORC string.
	 */
	public static String toOrc(double value) {
		return getThreadLocalDoubleFormat().format(value);
	}

	/**
	 * Converts an ORC string value to a Java <code>BigDecimal</code>.
	 * Throws a <code>NumberFormatException</code> if the string does not
	 * represent a valid number.
	 */
	public static BigDecimal toBigDecimal(String orcValue)
		throws NumberFormatException {
		return new BigDecimal(orcValue);
	}

	/**
	 * Converts a BigDecimal value to an ORC string.
	 */
	public static String toOrc(BigDecimal value) {
		// BigDecimal goes through the same 16-digit pattern, so extra fraction digits are rounded.
		// toBigDecimal accepts this exponent form back.
		return getThreadLocalDoubleFormat().format(value);
	}

	/**
	 * Converts a Java <code>Date</code> to an ORC date string.
	 */
	public static String toOrc(Date date, TimeZone timeZone) {
		SimpleDateFormat format = getThreadLocalDateFormat();
		// The formatter is shared by every call on this thread, so the zone must be set on each
		// call. Otherwise the previous caller's zone would apply.
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	/**
	 * Converts an ORC date string to a Java <code>Date</code> object.
	 * Throws a <code>ParseException</code> if the string is not formatted
	 * properly.
	 */
	public static Date toDate(String orcValue, TimeZone timeZone)
		throws ParseException {
		SimpleDateFormat format = getThreadLocalDateFormat();
		format.setTimeZone(timeZone);
		java.util.Date jDate = format.parse(orcValue);
		return new Date(jDate.getTime());
	}

	/**
	 * Converts a Java <code>Time</code> to an ORC time string.
	 */
	public static String toOrc(Time time, TimeZone timeZone) {
		SimpleDateFormat format = getThreadLocalTimeFormat();
		format.setTimeZone(timeZone);
		return format.format(time);
	}

	/**
	 * Converts an ORC time string to a Java <code>Time</code> object.
	 * Throws a <code>ParseException</code> if the string is not formatted
	 * properly.
	 */
	public static Time toTime(String orcValue, TimeZone timeZone)
		throws ParseException {
		SimpleDateFormat format = getThreadLocalTimeFormat();
		format.setTimeZone(timeZone);
		// A time-only pattern yields a time on the epoch day in the given zone.
		java.util.Date jTime = format.parse(orcValue);
		return new Time(jTime.getTime());
	}

	/**
	 * Returns a <code>DecimalFormat</code> instance that is private to the
	 * current thread.  Callers must not pass the returned instance to
	 * another thread.
	 */
	private static DecimalFormat getThreadLocalDoubleFormat() {
		return (DecimalFormat) doubleFormat.get();
	}

	/**
	 * Returns a <code>SimpleDateFormat</code> instance configured to use
	 * the ORC time format.
	 * The returned object is private to the current thread.  Callers must not
	 * pass the returned instance to another thread.
	 */
	private static SimpleDateFormat getThreadLocalTimeFormat() {
		return (SimpleDateFormat) timeFormat.get();
	}

	/**
	 * Returns a <code>SimpleDateFormat</code> instance configured to use
	 * the ORC date format.
	 * The returned object is private to the current thread.  Callers must not
	 * pass the returned instance to another thread.
	 */
	private static SimpleDateFormat getThreadLocalDateFormat() {
		return (SimpleDateFormat) dateFormat.get();
	}

	/**
	 * Rejects null, empty and malformed keys: "login_id" passes, while "1x" and "a-b" throw.
	 * Characters at or above 128 are outside both sets and are rejected.
	 */
	public static void checkKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key is null");
		}
		if (key.length() == 0) {
			throw new IllegalArgumentException("key is empty");
		}
		if (!FIRST_CHAR_SET.get(key.charAt(0))) {
			throw new IllegalArgumentException(
				"first character of key is not a letter: " + key
			);
		}
		for (int ii = 1; ii < key.length(); ii++) {
			if (!REMAINING_CHAR_SET.get(key.charAt(ii))) {
				throw new IllegalArgumentException(
					"character " + ii + " of key is not a letter, "
					+ "number or underscore: " + key
				);
			}
		}
	}

}
