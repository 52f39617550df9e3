package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.ClusterPrimaryStatusEvent;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.collection.IHasQuickState;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;

import java.io.File;
import java.util.AbstractList;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * Implemention of a persisted and distributed list.
 */

public class ListOnDistributedPersistedArray extends AbstractList implements IHasQuickState, IPersistentList
{
	/* Object written to the array when an object is removed from the list */
	private final static ListDelimiter LIST_DELIMITER = new ListDelimiter();

	/* The array backing this list */
	private CachedArray array;

	/* The object index of the first element in the list */
	private int indexOffset = 0;

	/* The object index in the array where the next free position is */
	private int nextFreeIndex = 0;

	/* Whether the list files could be updated from another instance of CS */
	private boolean underlyingUpdate = false;

	/* Whether underlyingUpdate was set manually and must not follow the primary status */
	private boolean underlyingUpdateOverridden = false;

	/* Listener for the primary status of a cluster server */
	private ICSEventListener primaryStatusListener = null;


/**
 * This method creates a new instance of this class.
 */

public ListOnDistributedPersistedArray(String sFilePath, boolean afterWrite, boolean smartAfterWrite)
{
	// The array holds ListDelimiter entries before indexOffset, list elements from indexOffset up
	// to nextFreeIndex, and may hold trailing delimiters after that.
	array = CachedArray.getInstance(sFilePath, afterWrite, smartAfterWrite);
	IClusterServer clusterServer = ClusterHandle.getInstance();

	if (clusterServer != null)
	{
		// The listener is kept in a field so close() can remove this same instance.
		primaryStatusListener = new ICSEventListener() {
			public void onEvent(CSEventObject event) throws Exception
			{
				ListOnDistributedPersistedArray.this.onEvent(event);
			}
		};
		clusterServer.addPrimaryStatusEventListener(primaryStatusListener);

		// This applies the current primary state at once, so a non-primary node starts with
		// underlyingUpdate true before any event arrives.
		onPrimaryStatusEvent(new ClusterPrimaryStatusEvent(clusterServer, clusterServer.isPrimary()));
	}

	// The indices are rebuilt from the stored data, so a reopened list resumes where the last
	// instance left off.
	updateIndices();
}


/**
 * This method creates a new instance of this class.
 */

public ListOnDistributedPersistedArray(String sFilePath, boolean syncToDisk)
{
	this(sFilePath, syncToDisk, false);
}


/**
 * This method creates a new instance of this class.
 */

public ListOnDistributedPersistedArray(String sFilePath)
{
	this(sFilePath, false);
}


/**
 * This method creates a new instance of this class.
 */

public ListOnDistributedPersistedArray(String sFilePath, Collection collection, boolean syncToDisk, boolean smartAfterWrite)
{
	this(sFilePath, syncToDisk, smartAfterWrite);
	clear();
	int len = collection.size();

	// Set an empty element at the last index before addAll() fills the array
	array.set((len - 1), "");

	addAll(collection);
}


/**
 * This method creates a new instance of this class.
 */

public ListOnDistributedPersistedArray(String sFilePath, Collection collection, boolean syncToDisk)
{
	this(sFilePath, collection, syncToDisk, false);
}


/**
 * This method creates a new instance of this class.
 */

public ListOnDistributedPersistedArray(String sFilePath, Collection collection)
{
	this(sFilePath, collection, false);
}


/**
 * Recalculates the indices.
 */

private void updateIndices()
{
	indexOffset = findIndexOffset();
	nextFreeIndex = findNextFreeIndex();
}


private void onEvent(final CSEventObject event)
{
	// Other event types are ignored.
	if (event instanceof ClusterPrimaryStatusEvent)
	{
		onPrimaryStatusEvent((ClusterPrimaryStatusEvent)event);
	}
}


private void onPrimaryStatusEvent(ClusterPrimaryStatusEvent event)
{
	// After setUnderlyingUpdate() has been called, primary status events no longer change the
	// flag.
	if (!underlyingUpdateOverridden)
	{
		// On a non-primary node another instance may write the files, so the indices are rescanned
		// on each access.
		underlyingUpdate = !event.isPrimary();
		updateIndices();
	}
}


/** @inheritDoc */

public void addListener(EventListener listener)
{
	array.addListener(listener);
}


/**
	 * {@inheritDoc}
	 */

public void addListener(EventListener listener, boolean applyFilter)
{
	array.addListener(listener, applyFilter);
}


/**
	 * {@inheritDoc}
	 */

public boolean removeListener(EventListener listener)
{
	return array.removeListener(listener);
}


/**
	 * {@inheritDoc}
	 */

public Vector fireNotify(EventObject event, int maxThreads)
{
	return array.fireNotify(event, maxThreads);
}


/**
	 * {@inheritDoc}
	 */

public Vector fireNotify(EventObject event)
{
	return array.fireNotify(event);
}


/**
 * Adds an object to this list.
 *
 * @param index		The index to add the object at
 * @param element	The object to add to the list
 */

public void add(int index, Object element)
{
	// An index equal to size() is allowed and appends.
	if (index > size() ||
		index < 0)
		throw new IndexOutOfBoundsException("Index: " + index +
											", Size: " + size());

	int endIndex = getNextFreeIndex();
	int offset = getIndexOffset();
	int last = index + offset;

	// Copies from the end backwards so each slot is read before it is overwritten. With offset 0,
	// next free 3 and an insert at 1, the loop moves 2 to 3 and 1 to 2, then writes index 1.
	for (int i = endIndex; i > last; --i)
	{
		Object obj = array.get(i - 1);
		array.set(i, obj);
	}

	array.set(index + offset, element);
	nextFreeIndex++;
}


/**
 * Clears this list.
 */

public void clear()
{
	array.clear();
	indexOffset = 0;
	nextFreeIndex = 0;
}


/**
 * Opens any resources associated with this list, such as
 * file handles.
 */

public boolean open(String sArrayName)
{
	return true;
}


/**
 * Closes any resources associated with this list, such as
 * file handles.
 */

public void close()
{
	if (primaryStatusListener != null)
	{
		ClusterHandle.getInstance().removePrimaryStatusEventListener(primaryStatusListener);
		primaryStatusListener = null;
	}

	// After close() the array is null, so any later call on this list throws NullPointerException.
	array.unload();
	array = null;
}


/**
 * Compacts the underlying persisted data structure.
 */

public void compact(ISerializableSelector argTransEntry)
{
	array.compact(argTransEntry);
	updateIndices();
}


/**
 * Refreshes the indexes for elements in the list after another
 * instance of the list has modified the underlying store.
 */

public void refresh()
{
	updateIndices();
}


/**
 * Forces a scan of this Array to find the index of the first element.
 */

private int findIndexOffset()
{
	boolean foundDelimiter = false;
	int index = 0;
	int len = array.size() + 1;

	// This counts the leading delimiters. For example, [D, D, "a", "b"] gives an offset of 2, and
	// no leading delimiter gives 0.
	while (index < len
		&& array.get(index) instanceof ListDelimiter)
	{
		index++;
		foundDelimiter = true;
	}

	if (!foundDelimiter)
		index = 0;

	return index;
}


/**
 * Forces a scan of this Array to find the insertion index.
 */

private int findNextFreeIndex()
{
	boolean foundDelimiter = false;
	int nextFree = array.size();

	// This walks back over trailing delimiters. If array.size() is 5 and positions 5 and 4 hold
	// delimiters, the scan stops at 3 and returns 4. With no delimiter at array.size(), the result
	// is array.size() + 1.
	while (nextFree >= 0
		&& array.get(nextFree) instanceof ListDelimiter)
	{
		--nextFree;
		foundDelimiter = true;
	}

	if (foundDelimiter)
		nextFree++;
	else
		nextFree = (array.size() + 1);

	return nextFree;
}


/**
 * Gets an object from this list.
 *
 * @param index	The index of the object to retreve
 */

public Object get(int index)
{
	rangeCheck(index);
	return array.get(index + getIndexOffset());
}


/**
 * Gets the index offset.
 */

private int getIndexOffset()
{
	int index = 0;

	// The cached value is trusted only while no other instance can change the files.
	if (isUnderlyingUpdate())
	{
		indexOffset = findIndexOffset();
	}

	index = indexOffset;
	return index;
}


/**
 * Gets the next free index.
 */

private int getNextFreeIndex()
{
	int index = 0;

	if (isUnderlyingUpdate())
	{
		nextFreeIndex = findNextFreeIndex();
	}

	index = nextFreeIndex;
	return index;
}


/**
 * @inheritDoc
 */

public Object getQuickState() throws Exception
{
	// The state is the data file's length and modification time, so it changes only when the file
	// is written.
	File dataFile = array.getDataFileName();
	long t = dataFile.lastModified();
	long len = dataFile.length();
	Object state = new FileQuickState(len, t);
	return state;
}


/**
 * @return	<code>true</code> if the underlying list files could be
 *			modified by another instance of the CrossServer engine
 *			then this will be <code>true</code> and must not be
 *			set by anyone apart from ClusterHandle
 */

public boolean isUnderlyingUpdate()
{
	return underlyingUpdate;
}


/**
 * Checks that the specified index is within the bounds of this list.
 */

private void rangeCheck(int index)
{
	if (index >= size() || index < 0)
		throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
}


/**
 * Removes an object from this list.
 *
 * @param index		The index to remove from this list
 *
 * @return The removed object
 */

public Object remove(int index)
{
	rangeCheck(index);

	Object objRemoved;

	if (index == 0)
	{
		objRemoved = get(0);

		// Writing a delimiter at the head avoids shifting every element. It must happen before
		// indexOffset++, because setInternal adds the current offset.
		setInternal(0, LIST_DELIMITER);
		indexOffset++;
	}
	else
	{
		int offset = getIndexOffset();

		objRemoved = array.get(index + offset);
		int endIndex = getNextFreeIndex();
		int start = index + offset + 1;

		// Shifts the later elements left by one, moving from low to high so no element is
		// overwritten before it is copied.
		for (int i = start; i < endIndex; ++i)
		{
			Object obj = array.get(i);
			array.set(i - 1, obj);
		}

		nextFreeIndex--;
		array.set(nextFreeIndex, LIST_DELIMITER);
	}

	// Once the list is empty, clear() resets both indices to 0 so delimiters do not build up.
	if (size() <= 0)
		clear();

	return objRemoved;
}


/**
 * Set the specified object at the specified index.
 */

private void setInternal(int index, Object element)
{
	array.set(index + getIndexOffset(), element);
}


/**
 * Set the specified object at the specified index.
 *
 * @param index		The index to set the object at
 * @param element	The object to set at the specified index
 */

public Object set(int index, Object element)
{
	rangeCheck(index);
	setInternal(index, element);
	// This always returns null, not the previous element.
	return null;
}


/**
 * Manually override the underlyingUpdate setting that is ordinarily set when
 * cluster switches over.  This method should only be used for testing and extream
 * cases that call for manual setting of this value.
 *
 * @param underlyingUpdate	true if the underlying list files could be
 *							modified by another instance of the CrossServer engine
 *							then this will be true and must not be
 *							set by anyone apart from ClusterHandle
 */

public void setUnderlyingUpdate(boolean underlyingUpdate)
{
	this.underlyingUpdate = underlyingUpdate;
	// This permanently detaches the flag from primary status events for this instance.
	this.underlyingUpdateOverridden = true;
}


/**
 * Gets the size of this list.
 */

public int size()
{
	int nf = getNextFreeIndex();
	int ind = getIndexOffset();
	// For example, an offset of 2 and a next free index of 5 give a size of 3.
	int sz = (nf - ind);
	return sz;
}
}
