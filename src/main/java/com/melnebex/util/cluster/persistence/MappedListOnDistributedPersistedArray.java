package com.melnebex.util.cluster.persistence;

import com.melnebex.util.collection.IMappedList;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Map from non-negative Integer keys to values, held in ascending key order
 * in a ListOnDistributedPersistedArray, so it is persisted and distributed
 * like that list. Each list element is a HashEntry. Entries can be read from
 * a given key onwards, optionally waiting for one to be put.
 */

public class MappedListOnDistributedPersistedArray extends AbstractMap implements IMappedList
{
	/* The list backing this map, one HashEntry per key in ascending key order */
	private ListOnDistributedPersistedArray list;


	/**
	 * This method creates a new instance of this class, holding the entries
	 * already stored under the given name.
	 */

	public MappedListOnDistributedPersistedArray(String name)
	{
		list = new ListOnDistributedPersistedArray(name);
	}


	/**
	 * Puts a value for a key.
	 *
	 * @throws ClassCastException if key is not an Integer
	 * @throws IllegalArgumentException if key is negative
	 * @return the previous value for the key, null if none
	 */

	public synchronized Object put(Object key, Object value)
	{
		int intKey = ((Integer)key).intValue();
		if (intKey < 0)
			throw new IllegalArgumentException("Key must not be negative: " + key);

		int index = indexFrom((Integer)key);
		Object oldValue = null;

		if (index < list.size() && key.equals(keyAt(index)))
		{
			oldValue = ((HashEntry)list.get(index)).value_;
			list.set(index, new HashEntry(key, value));
		}
		else
		{
			list.add(index, new HashEntry(key, value));
		}

		// wake any reader waiting for an entry
		notifyAll();
		return oldValue;
	}


	/**
	 * Gets the value for a key, null if none.
	 */

	public synchronized Object get(Object key)
	{
		int index = indexFrom((Integer)key);
		if (index < list.size() && key.equals(keyAt(index)))
			return ((HashEntry)list.get(index)).value_;
		return null;
	}


	/**
	 * Removes a key.
	 *
	 * @return the value removed, null if none
	 */

	public synchronized Object remove(Object key)
	{
		int index = indexFrom((Integer)key);
		if (index < list.size() && key.equals(keyAt(index)))
			return ((HashEntry)list.remove(index)).value_;
		return null;
	}


	/**
	 * Clears this map and wakes any reader waiting for an entry.
	 */

	public synchronized void clear()
	{
		list.clear();
		notifyAll();
	}


	public synchronized int size()
	{
		return list.size();
	}


	/**
	 * Closes the underlying list; this map cannot be used afterwards.
	 */

	public synchronized void close()
	{
		list.close();
	}


	/**
	 * The entries in ascending key order.
	 */

	public Set entrySet()
	{
		return new AbstractSet() {
			public Iterator iterator()
			{
				return new EntryIterator(0);
			}

			public int size()
			{
				return MappedListOnDistributedPersistedArray.this.size();
			}
		};
	}


	/**
	 * Returns an iterator over the entries whose key is at or after the given
	 * key, in ascending key order.
	 */

	public synchronized Iterator entryIterator(Comparable from)
	{
		return new EntryIterator(indexFrom(from));
	}


	/**
	 * Returns the first entry whose key is at or after the given key. If
	 * there is none and maxWaitMillis is positive, waits up to maxWaitMillis
	 * for an entry to be put or the map to be cleared, then looks again.
	 *
	 * @return the entry, null if none
	 */

	public synchronized Entry getEntryFrom(Comparable from, long maxWaitMillis)
		throws InterruptedException
	{
		int index = waitForIndexFrom(from, maxWaitMillis);
		if (index < list.size())
			return toEntry((HashEntry)list.get(index));
		return null;
	}


	/**
	 * Returns the entries whose key is at or after the given key. If there
	 * are none and maxWaitMillis is positive, waits up to maxWaitMillis for an
	 * entry to be put or the map to be cleared, then looks again.
	 *
	 * @return the entries in ascending key order, empty if none
	 */

	public synchronized List getEntriesFrom(Comparable from, long maxWaitMillis)
		throws InterruptedException
	{
		List entries = new ArrayList();
		int index = waitForIndexFrom(from, maxWaitMillis);
		int size = list.size();
		for (int i = index; i < size; i++)
			entries.add(toEntry((HashEntry)list.get(i)));
		return entries;
	}


	/**
	 * Index of the first entry whose key is at or after from, waiting once
	 * as described for getEntryFrom.
	 */

	private int waitForIndexFrom(Comparable from, long maxWaitMillis)
		throws InterruptedException
	{
		int index = indexFrom(from);
		if (index >= list.size() && maxWaitMillis > 0)
		{
			wait(maxWaitMillis);
			index = indexFrom(from);
		}
		return index;
	}


	/**
	 * Binary search for the index of the first entry whose key is at or after
	 * from; the list size if there is none.
	 */

	private int indexFrom(Comparable from)
	{
		int low = 0;
		int high = list.size();
		while (low < high)
		{
			int mid = (low + high) >>> 1;
			if (from.compareTo(keyAt(mid)) > 0)
				low = mid + 1;
			else
				high = mid;
		}
		return low;
	}


	private Object keyAt(int index)
	{
		return ((HashEntry)list.get(index)).key_;
	}


	private static Entry toEntry(HashEntry hashEntry)
	{
		return new AbstractMap.SimpleImmutableEntry(hashEntry.key_, hashEntry.value_);
	}


	/**
	 * Iterator over the entries from a list index onwards; remove removes the
	 * last entry returned from the map.
	 */

	private class EntryIterator implements Iterator
	{
		private ListIterator iterator;

		EntryIterator(int index)
		{
			iterator = list.listIterator(index);
		}

		public boolean hasNext()
		{
			return iterator.hasNext();
		}

		public Object next()
		{
			return toEntry((HashEntry)iterator.next());
		}

		public void remove()
		{
			iterator.remove();
		}
	}
}
