package com.melnebex.util.cluster.persistence;

import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

/**
 * This is like a java Hashtable but is backed up to disk in an unordered fashion
 * (entries are written to disk in the order they are added).  In effect,
 * this will be implemented as a sttream of serialized <code>HashEntry</code>
 * objects.
 */

public interface IHashtable
{
	/* Distributed operation types */
	public final static int PUT = 44289;
	/**
	 * The distributed operation codes run one apart, from PUT at 44289 to CLEAR at 44292.
	 */
	public final static int REMOVE = 44290;
	public final static int PUT_ALL = 44291;
	public final static int CLEAR = 44292;
					
	/* Methods to ignore */
	public final static int SIZE = 44293;
	/**
	 * SIZE at 44293 follows CLEAR directly, and the codes continue without a gap to CONTAINS at
	 * 44297.
	 */
	public final static int IS_EMPTY = 44294;
	public final static int KEYS = 44295;
	public final static int ELEMENTS = 44296;
	public final static int CONTAINS = 44297;
					
	/* Our custom ones */
	public final static int CONTAINS_VALUE = 44304;
	/**
	 * This group starts at 44304, which leaves 44298 to 44303 free. CONTAINS_VALUE has its own
	 * code apart from CONTAINS, although both methods test for a value.
	 */
	public final static int CONTAINS_KEY = 44305;
	public final static int GET = 44306;
	/**
	 * 44307 is skipped between GET and KEY_SET.
	 */
	public final static int KEY_SET = 44308;
	public final static int ENTRY_SET = 44309;
	public final static int GET_SYNC_DATA = 44310;
	public final static int PUT_SYNC_DATA = 44311;
	/**
	 * The range from 44289 to 44312 does not overlap the codes in IArrayList or IFIFOQueue.
	 */
	public final static int GET_TRANSACTION_COUNT = 44312;


	/**
	 * Puts an item in this hashtable.
	 *
	 * @param key The key of the entry to put
	 * @param value The value of the entry
	 */

	public Object put(Object key, Object value);


	/**
	 * Removes an object from this hashtable
	 *
	 * @param key The key of the entry to remove
	 *
	 * @return the removed object, or <code>null</code>
	 * if the specified key did not exist
	 */

	public Object remove(Object key);


	/**
	 * Puts all of the entries in the specified map into
	 * this map.
	 *
	 * @param map The map to pull entries from
	 */

	public void putAll(Map map);


	/**
	 * Clears the hashtable.
	 */

	public void clear();


	/**
	 * Gets the number of entries in the hashtable.
	 *
	 * @return The size of the hashtable
	 */

	public int size();


	/**
	 * Checks whether this Hashtable is empty.
	 *
	 * @return <code>true</code> if the hashtable is empty
	 * else <code>false</code>
	 */

	public boolean isEmpty();


	/**
	 * Retreves an enumeration of the keys in this Hashtable.
	 *
	 * @return An Enumeration of the Hashtable keys
	 */

	public Enumeration keys();


	/**
	 * Retreves an enumeration of the values in this Hashtable.
	 *
	 * @return An Enumeration of the entry values
	 */

	public Enumeration elements();


	/**
	 * Tests whether a specified value exists in the Hashtable
	 *
	 * @return <code>true</code> if the entry value exists
	 * else <code>false</code>
	 */

	public boolean contains(Object value);


	/**
	 * Tests whether a specified value exists in the Hashtable
	 *
	 * @return <code>true</code> if the entry value exists
	 * else <code>false</code>
	 */

	public boolean containsValue(Object value);


	/**
	 * Tests whether a specified key exists in the Hashtable
	 *
	 * @return <code>true</code> if the entry key exists
	 * else <code>false</code>
	 */

	public boolean containsKey(Object key);


	/**
	 * Gets the value of the entry for the specified key
	 *
	 * @param key The key to get the value for
	 *
	 * @return The key's value, or <code>null</code> if
	 * no such entry exists
	 */

	public Object get(Object key);


	/**
	 * Gets the set of keys in this map
	 *
	 * @return A Set of the keys in this map
	 */

	public Set keySet();


	/**
	 * Gets the set of entries in this map.
	 *
	 * @return A Set of the entries in this map
	 */

	public Set entrySet();


	/**
	 * @return the transaction count for this object.
	 */

	public int getTransactionCount();
}
