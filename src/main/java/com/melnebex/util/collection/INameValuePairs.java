/*
 * Collection whose values are read and set by String name, optionally with an extra int, and
 * iterated.
 */
package com.melnebex.util.collection;

import java.util.Iterator;

public interface INameValuePairs {

	public Object clone();

	public void add(Object p);

	public Object getValue(String n);

	public Object getValue(String n, int vali);

	public Iterator iterator();

	public void setValue(String n, Object v);

	public void setValue(String n, int vali, Object v);

}
