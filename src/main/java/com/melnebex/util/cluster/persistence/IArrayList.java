package com.melnebex.util.cluster.persistence;

/**
 * The shared methods between the <code>CachedArray</code>
 * and <code>DistributedCachedArray</code> classes.
 */


public interface IArrayList
{
	/* Methods related to a DistributedTransaction object */
	public final static int SET = 44033;
	/**
	 * The transaction codes run one apart, from SET at 44033 to ENSURE_CAPACITY at 44041. Every
	 * code in this interface is distinct, so a new code must not reuse an existing value.
	 */
	public final static int ADD = 44034;
	public final static int ADD_INDEX = 44035;
	public final static int REMOVE = 44036;
	public final static int ADD_ALL = 44037;
	public final static int ADD_ALL_INDEX = 44038;
	public final static int CLEAR = 44039;
	public final static int TRIM_TO_SIZE = 44040;
	public final static int ENSURE_CAPACITY = 44041;
	
	
	/* Non-transaction methods */
	public final static int SIZE = 44048;
	/**
	 * The non-transaction codes start at 44048, which leaves 44042 to 44047 free between the two
	 * groups.
	 */
	public final static int IS_EMPTY = 44049;
	public final static int CONTAINS = 44050;
	public final static int INDEX_OF = 44051;
	public final static int LAST_INDEX_OF = 44052;
	/**
	 * 44053 is skipped, so TO_ARRAY sits two above LAST_INDEX_OF.
	 */
	public final static int TO_ARRAY = 44054;
	public final static int TO_ARRAY_OBJECT = 44055;
	/**
	 * GET_TRANSACTION_COUNT follows at 44057. The whole range from 44033 to 44057 stays clear of
	 * the codes in IFIFOQueue and IHashtable, so no value here is shared with them.
	 */
	public final static int GET = 44056;
	
	
	/* Generic Distributed methods */
	public final static int GET_TRANSACTION_COUNT = 44057;


	/**
	 * Sets the value of the entry at the specified index.
	 *
	 * @param index The index of the entry to set
	 * @param value The value to set the entry to
	 *
	 * @return The old value of the entry, or <code>null</code>
	 * if no such entry exists
	 */

	public Object set(int index, Object value);


	/**
	 * Adds the specified object to the list.
	 *
	 * @param obj The object to add
	 *
	 * @return <code>true</code>
	 */

	public boolean add(Object obj);


	/**
	 * Adds the specified object to the list at the specified index.
	 *
	 * @param index The index to add the object at
	 * @param element The object to add at the index
	 */

	public void add(int index, Object element);


	/**
	 * Removes the object at the specified index.
	 *
	 * @param index The index of the object to remove
	 *
	 * @return The removed object, or <code>null</code> if
	 * there is no such object
	 */

	public Object remove(int index);


	/**
	 * Removes all entries from the array.
	 */

	public void clear();


	/**
	 * Trims the size of the value array to the minimum size
	 * required to contain all of the non-null values.
	 */

	public void trimToSize();


	/**
	 * Enures that the value array has at least the specified
	 * minumum size.  If the number of entries in the array
	 * is less than the minimum, then the array will grow.
	 *
	 * @param minCapacity The minimum required capacity
	 */

	public void ensureCapacity(int minCapacity);


	/**
	 * @return the number of entries in the array.
	 */

	public int size();


	/**
	 * @return <code>true</code> if there are no entries
	 * in the array.
	 */

	public boolean isEmpty();


	/**
	 * Determines whether an entry with the specified value
	 * exists in the array.
	 *
	 * @param o The object to test for containment
	 *
	 * @return <code>true</code> if the object is in the array
	 */

	public boolean contains(Object o);


	/**
	 * Get the index of the specified object.
	 *
	 * @param elem The object to search for in this list
	 *
	 * @return The index of the object, or <code>-1</code>
	 * if the object could not be found
	 */

	public int indexOf(Object elem);


	/**
	 * Get the last index of the specified object.
	 *
	 * @param elem The object to search for in this list
	 *
	 * @return The index of the object, or <code>-1</code>
	 * if the object could not be found
	 */

	public int lastIndexOf(Object elem);



	/**
	 * Retreves an array containing all of the non-null element
	 * values in the list.
	 *
	 * @return The objects in this list
	 */

	public Object[] toArray();


	/**
	 * Get the object at the specified index.
	 *
	 * @param index The index of the object to retreve
	 *
	 * @return The object at the specified index, or <code>null</code> if there is no
	 * object at the specified index.
	 */

	public Object get(int index);


	/**
	 * @return the transaction count for this object.
	 */

	public int getTransactionCount();
}
