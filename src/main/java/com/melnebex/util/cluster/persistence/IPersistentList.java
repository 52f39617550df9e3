package com.melnebex.util.cluster.persistence;

import com.melnebex.util.notification.INotifySupport;

import java.util.List;

/**
 * Backed up List collection.
 */

public interface IPersistentList extends List, INotifySupport
{
	/**
	 * Opens any resources associated with this list, such as
	 * file handles.
	 */

	public boolean open(String path);


	/**
	 * Closes any resources associated with this list, such as
	 * file handles.
	 */

	public void close();


	/**
	 * Compacts the underlying persisted data structure.
	 */

	public void compact(ISerializableSelector argTransEntry);


	/**
	 * Refreshes the indexes for elements in the list after another
	 * instance of the list has modified the underlying store.
	 */

	public void refresh();
	
	}
