package com.melnebex.util.text.comparator;

import java.util.Comparator;

/**
 *  Compares Strings by their numeric value.
 *
 * @see          Comparator
 */
public class StringNumberComparator implements Comparator {
	/**
 *  Compare these two Objects.
 *
 * @param  o1  The first Object
 * @param  o2  The second Object
 * @return     -1 if o1 is &lt; o2<br>
 *      0 if o1 is = o2<br>
 *      1 if o1 is &gt; o2<br>
 */
	public int compare(Object o1, Object o2) {
		try {
			double d1;
			double d2;

			if (o1 == null && o2 == null) {
				return 0;
			}
			if (o1 == null)
				return -1;

			if (o2 == null)
				return 1;

			String s1 = (String) o1;
			String s2 = (String) o2;
			// Compared as doubles, so "1" equals "1.0" and "9" < "10".
			d1 = Double.parseDouble(s1);
			d2 = Double.parseDouble(s2);
			if (d1 == d2) {
				return 0;
			}
			return d1 < d2 ? -1 : 1;
		} catch (Exception e) {
			// Unparseable text or a non-String argument compares equal to anything, so such
			// entries keep no fixed position in a sort.
			return 0;
		}
	}

	public boolean equals(Object obj) {
		return false;
	}
}
