package com.melnebex.util.text.comparator;

import java.util.Comparator;

/**
 *  Compares the various parts of a message.
 */
public class MessagePartComparator implements Comparator {
	public static final String HEADER = "Header";
	public static final String BODY = "Body";
	public static final String TRAILER = "Trailer";
	public static final String UNKNOWN = "Unknown";

	/**
 *  Compare these two objects.
 *
 * @param  obj1  The first object.
 * @param  obj2  The second object.
 * @return       -1, 1 or 0 :-)
 */
	public int compare(Object obj1, Object obj2) {
		try {
			if (obj1 == null && obj2 == null) {
				return 0;
			}
			if (obj1 == null) {
				return -1;
			}
			if (obj2 == null) {
				return 1;
			}

			// A non-String argument throws ClassCastException, which the catch below reports as
			// equal.
			String s1 = (String) obj1;
			String s2 = (String) obj2;
			if (s1.equals(s2)) {
				return 0;
			}

			// The order is HEADER < BODY < TRAILER < any other string, with null before all of
			// them.
			if (s1.equals(HEADER))
				return -1;

			if (s1.equals(BODY))
				if (s2.equals(HEADER))
					return 1;
				else
					return -1;

			if (s1.equals(TRAILER))
				if (s2.equals(HEADER) || s2.equals(BODY))
					return 1;
				else
					return -1;

			// 
			// Any other first string (e.g. UNKNOWN) sorts last
			//
			return (s2.equals(HEADER) || s2.equals(BODY) || s2.equals(TRAILER)) ? 1 : s1.compareTo(s2);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * No comparator, not even this one, counts as equal to this instance.
	 */
	public boolean equals(Object obj) {
		return false;
	}
}
