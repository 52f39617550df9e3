/*
 * Sorts IFieldInfo objects by numeric tag value, such as "9" before "35". Tags that fail to parse
 * as integers sort after numeric tags, and two non-numeric tags compare as equal.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldInfo;

import java.util.Comparator;

public class FieldInfoComparator implements Comparator {

	public FieldInfoComparator() {
	}

	public int compare(Object obj1, Object obj2) {
		int result = 0;
		int i1 = -1;
		int i2 = -1;

		// try to get the value of obj1
		try {
			i1 = Integer.parseInt(((IFieldInfo) obj1).getTag());
		} catch (Exception ex) {
			try {
				Integer.parseInt(((IFieldInfo) obj2).getTag());
			} catch (Exception ex2) {
				return 0;
			}
			return 1;
		}

		// try to get the value of obj2
		try {
			i2 = Integer.parseInt(((IFieldInfo) obj2).getTag());
		} catch (Exception ex) {
			return -1;
		}

		if (i1 < i2) {
			result = -1;
		} else if (i1 > i2) {
			result = 1;
		}

		return result;
	}

}
