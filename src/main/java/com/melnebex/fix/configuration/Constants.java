package com.melnebex.fix.configuration;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared formats for writing FIX field values. The UTC formats, and the "time" format, which FIX
 * also gives in UTC, always format in GMT; the others use the default time zone.
 */
public class Constants {

	/**
	 * Prices and quantities (float, Price, Qty, ...): no grouping, '.' as the decimal point in any
	 * locale, no trailing zeros. For example, 1.23 gives "1.23" and 1000.0 gives "1000".
	 */
	public static final DecimalFormat NUMBERFORMAT = new DecimalFormat("0.###############",
			new DecimalFormatSymbols(Locale.US));

	/** FIX date: YYYYMMDD. */
	public static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyyMMdd");

	/** FIX time, a date and time in UTC: YYYYMMDD-HH:MM:SS. */
	public static final SimpleDateFormat TIMEFORMAT = new GmtDateFormat("yyyyMMdd-HH:mm:ss");

	/** FIX LocalMktDate: YYYYMMDD. */
	public static final SimpleDateFormat FORMATLocalMktDate = new SimpleDateFormat("yyyyMMdd");

	/** FIX month-year: YYYYMM. */
	public static final SimpleDateFormat FORMATMonthYear = new SimpleDateFormat("yyyyMM");

	/** FIX UTCDate: YYYYMMDD. */
	public static final SimpleDateFormat FORMATUTCDate = new GmtDateFormat("yyyyMMdd");

	/** FIX UTCTimeOnly: HH:MM:SS. */
	public static final SimpleDateFormat FORMATUTCTimeOnly = new GmtDateFormat("HH:mm:ss");

	/** FIX UTCTimeOnly with milliseconds: HH:MM:SS.sss. */
	public static final SimpleDateFormat FORMATUTCTimeOnlyMs = new GmtDateFormat("HH:mm:ss.SSS");

	/** FIX UTCTimestamp: YYYYMMDD-HH:MM:SS. */
	public static final SimpleDateFormat FORMATUTCTimestamp = new GmtDateFormat("yyyyMMdd-HH:mm:ss");

	/** FIX UTCTimestamp with milliseconds: YYYYMMDD-HH:MM:SS.sss. */
	public static final SimpleDateFormat FORMATUTCTimestampMs = new GmtDateFormat("yyyyMMdd-HH:mm:ss.SSS");

	/** FIX day-of-month: 1 to 31. */
	public static final SimpleDateFormat FORMATDayOfMonth = new SimpleDateFormat("d");

}
