package com.melnebex.fix;

import java.util.Comparator;

/**
 * SessionBeanComparator is useful in sorting an array of objects which correspond to SessionBean properties.
 *
 */
class SessionBeanComparator
	implements Comparator {

	// Constants
	static private final Double doubleZero = new Double(0);

	// States
	private boolean ascending;
	private int fieldNum;

/**
 * Creates a comparator on a SessionBean field.
 * @param fldNum the field number; a positive value sorts ascending, otherwise descending
 */
public SessionBeanComparator(int fldNum) {
	super();
	// The sign carries the direction, so fldNum 0 sorts descending on the default field.
	this.fieldNum = Math.abs(fldNum);
	this.ascending = fldNum > 0;
}
/*
 * Compares its two objects for order, numerically if both fields are numbers.
 */
public int compare(Object o1, Object o2) {
	// Sanity check type
	if ((o1 == null) || (!(o1 instanceof SessionBean)))
		throw new ClassCastException("Cannot compare objects of type " + (o1 == null ? null : o1.getClass()));
	if ((o2 == null) || (!(o2 instanceof SessionBean)))
		throw new ClassCastException("Cannot compare objects of type " + (o2 == null ? null : o2.getClass()));

	// Now compare by the chosen field
	SessionBean left = (SessionBean)o1;
	SessionBean right = (SessionBean)o2;
	String leftField = left.getField(fieldNum);
	String rightField = right.getField(fieldNum);
	Comparable leftObj = null;
	Comparable rightObj = null;
	try {
		// Fields are parsed as Double so that "10" sorts after "9". If either field fails to
		// parse, including "", both are compared as strings, where "10" sorts before "9".
		leftObj = leftField == null ? doubleZero : Double.valueOf(leftField);
		rightObj = rightField == null ? doubleZero : Double.valueOf(rightField);
	} catch (NumberFormatException ex) {
		;
	}
	if ((leftObj == null) || (rightObj == null)) {
		leftObj = leftField == null ? "" : leftField;
		rightObj = rightField == null ? "" : rightField;
	}
	return ascending ? leftObj.compareTo(rightObj) : rightObj.compareTo(leftObj);
}
}
