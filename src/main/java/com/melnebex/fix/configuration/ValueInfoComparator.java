package com.melnebex.fix.configuration;

import java.util.Comparator;

/** This class is used to compare the values of two value description objects.
 */
public class ValueInfoComparator implements Comparator
{
	/** Compares the object's values with something like this: ((ValueInfo)arg0).getValue().compareTo(((ValueInfo)arg1).getValue()).
	 * @param arg0 First value to compare.
	 * @param arg1 Second value to compare.
	 * @return Less than zero if arg0's value is less than arg1's. Greater than zero if arg0's value is greater than arg1's. Zero if they're equal.
	 * If arg0's value can't be read as a String, 1 is returned; otherwise, if arg1's can't, -1 is returned.
	 */
	public int compare(Object arg0, Object arg1)
	{
		String string0, string1;

        try
        {
            // A failed cast of the first argument, or of its value, returns 1 before the second
            // argument is examined.
            string0 = (String)((ValueInfo)arg0).getValue();
        }
        catch (Exception e)
        {
            return 1;
        }

        try
        {
            string1 = (String)((ValueInfo)arg1).getValue();
        }
        catch (Exception e)
        {
            return -1;
        }

        // A null value sorts after any other; two null values are equal.
        if (string0 == null) return (string1 == null) ? 0 : 1;
        if (string1 == null) return -1;

		// The comparison is lexical, so "10" sorts before "9".
		return string0.compareTo(string1);
	}
	
}
