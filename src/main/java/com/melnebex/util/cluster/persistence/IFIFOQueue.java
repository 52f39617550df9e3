package com.melnebex.util.cluster.persistence;

/**
 * Interface for methods in the FIFOQueue class.
 */

public interface IFIFOQueue
{
	/* Transaction operation types */
	public final static int CLEAR = 43777;
	/**
	 * The codes run one apart, from CLEAR at 43777 to PUT_SYNC_DATA at 43782. This is below the
	 * ranges in IArrayList and IHashtable, so no value is shared with them.
	 */
	public final static int GET = 43778;
	public final static int PUT = 43779;
	public final static int PEEK = 43780;
	public final static int GET_SYNC_DATA = 43781;
	public final static int PUT_SYNC_DATA = 43782;


	/**
	 * Removes all entries from the queue.
	 */

	public void clear();


	/**
	 * Adds an object onto the queue.  Notifies any threads
	 * blocking on get().
	 *
	 * @param data The object to add onto the queue.
	 */

	public void put(Object data);


	/**
	 * Retrieves the first object on the queue.  This method
	 * will block for up to <code>wait</code> if there is
	 * no item at the start of the queue.
	 */

	public Object get(long wait) throws InterruptedException;


	/**
	 * Retrieves the first object on the queue.  This method
	 * will block indefinitely if there is no item at the
	 * start of the queue.
	 */

	public Object get() throws InterruptedException;


	/**
	 * Returns the first object on the queue but does
	 * not remove it.
	 */

	public Object peek();
}
