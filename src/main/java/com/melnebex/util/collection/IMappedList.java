package com.melnebex.util.collection;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map whose entries can be read in order starting from a given key.
 */
public interface IMappedList extends Map {

	/**
	 * Returns an iterator over the entries starting from the given key.
	 */
	public Iterator entryIterator(Comparable from);

	/**
	 * Returns the entry starting from the given key, waiting up to
	 * maxWaitMillis.
	 */
	public Entry getEntryFrom(Comparable from, long maxWaitMillis)
			throws InterruptedException;

	/**
	 * Returns the entries starting from the given key, waiting up to
	 * maxWaitMillis.
	 */
	public List getEntriesFrom(Comparable from, long maxWaitMillis)
			throws InterruptedException;

}
