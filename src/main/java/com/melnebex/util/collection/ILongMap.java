/*
 * Adds overloads taking primitive long keys to the raw, untyped Map contract.
 */
package com.melnebex.util.collection;

import java.util.Map;

public interface ILongMap extends Map {

	public boolean containsKey(long key);

	public Object get(long key);

	public Object put(long key, Object value);

	public Object remove(long key);

}
