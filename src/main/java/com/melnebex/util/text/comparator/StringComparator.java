package com.melnebex.util.text.comparator;

import java.util.Comparator;

/**
 * Simple String comparator
 */
public class StringComparator implements Comparator {
	/**
	 * Compare these two objects.
	 * 
	 * @param o1
	 *            The first object
	 * @param o2
	 *            The second object
	 * @return 
	 *              a negative number if the first string is &lt; the second string<br>
	 *              a positive number if the first string is &gt; the second string<br>
	 *              0 if the two strings are equal
	 */
	public int compare(Object o1, Object o2) {
		try {
			if (o1 == null && o2 == null) {
				return 0;
			}
			// Nulls sort before every string.
			if (o1 == null) {
				return -1;
			}
			if (o2 == null) {
				return 1;
			}
			// Lexicographic by UTF-16 char value, so "B" < "a" and "10" < "9".
			return ((String) o1).compareTo((String) o2);
		} catch (Exception e) {
			// A non-String argument's ClassCastException is reported as equal.
			return 0;
		}
	}

	public boolean equals(Object obj) {
		return false;
	}
}
