/*
 * Serializable collection of String values addressed by one or two int arguments.
 */
package com.melnebex.util.collection;

import java.io.Serializable;
import java.util.Iterator;

public interface ITagStringPairs extends Serializable {

	/**
	 * Redeclared public so callers can clone through the interface type.
	 */
	public Object clone();

	public void add(Object v);

	public String getValue(int ti);

	public String getValue(int ti, int vali);

	public Iterator iterator();

	public void setValue(int ti, String v);

	public void setValue(int ti, int vali, String v);

}
