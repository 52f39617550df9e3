package com.melnebex.fix.configuration;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The time zone is set to GMT when the object is built. A later setTimeZone call can still change
 * it.
 */
class GmtDateFormat extends SimpleDateFormat {
	private static final TimeZone gmt = TimeZone.getTimeZone("GMT");

	/**
	 * Creates the GmtDateFormat.
	 * 
	 * @param pattern
	 *            the given pattern
	 */
	public GmtDateFormat(String pattern) {
		super(pattern);
		setTimeZone(gmt);
	}

	/**
	 * Formats the date argument in GMT. Always use GMT.
	 * 
	 * @param date
	 *            the time value to be formatted into a time string.
	 * @param toAppendTo
	 *            the string buffer for the returning time string.
	 * @return the formatted time string.
	 */
	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo,
			FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}
}
