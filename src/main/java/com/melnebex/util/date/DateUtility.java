package com.melnebex.util.date;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * DateUtility is a collection of very general utility methods for dealing with dates.
 */
public class DateUtility
{
	/**
	 * Filled once at class load. Lets isValidTimeZoneID tell a real zero-offset zone such as "GMT"
	 * from an unknown id that TimeZone.getTimeZone maps to GMT.
	 */
	private static Set knownTimeZoneIDs = new HashSet();

	static
	{
		String[] tzs = TimeZone.getAvailableIDs();
		for (int i = 0; i < tzs.length; i++)
		{
			knownTimeZoneIDs.add(tzs[i]);
		}
	}

	/**
	 * Determines if the specified time zone id is valid.
	 * java.util.TimeZone does not tell us if a time zone id is valid, it defaults to GMT.
	 * An id that resolves to a zero raw offset is only considered valid if it is one
	 * of the ids known to java.util.TimeZone.
	 * @param timeZoneID the ID for a timezone, either an abbreviation such as "PST",
	 * a full name such as "America/Los_Angeles", or a custom ID such as "GMT-8:00".
	 * @return Returns true if the specified time zone id is valid
	 */
	public static boolean isValidTimeZoneID(String timeZoneID)
	{
		boolean valid=true;
		// Any id with a nonzero raw offset passes without the lookup, e.g. "GMT-8:00" gives
		// -28800000 ms.
		if ((TimeZone.getTimeZone(timeZoneID).getRawOffset()==0) && 
		    (!knownTimeZoneIDs.contains(timeZoneID)))
		{
			valid=false;
		}
		return valid;
	}
}
