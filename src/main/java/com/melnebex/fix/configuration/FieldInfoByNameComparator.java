package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldInfo;

import java.util.Comparator;

/**
 * Sorts by name, case-sensitively. Arguments that aren't IFieldInfo compare equal to anything.
 * Names must be non-null.
 */
public class FieldInfoByNameComparator implements Comparator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object arg0, Object arg1) {
		int result = 0;

		// make sure they're both FieldInfo - otherwise they both rank as equal
		if ((arg0 instanceof IFieldInfo) && (arg1 instanceof IFieldInfo)) {
			IFieldInfo first = (IFieldInfo) arg0;
			IFieldInfo second = (IFieldInfo) arg1;
			result = first.getName().compareTo(second.getName());
		}

		return result;
	}

}
