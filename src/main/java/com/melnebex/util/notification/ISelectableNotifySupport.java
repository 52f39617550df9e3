package com.melnebex.util.notification;

import java.util.Vector;

/**
 * Provides a variation on the INotifySupport interface that uses a 
 * selector on which to optionally filter selectable listeners.
 * 
 */
public interface ISelectableNotifySupport {
	
	/**
	 * Add the given selectable listener.
	 */
	public void addSelectableListenerEntry(
					ISelectableListenerEntry sle);
	
	/**
	 * @return vector of listener entries.
	 */
	public Vector getSelectableListenerEntries();
	
	/**
	 * Remove the listener entry.
	 * @return true if the listener entry was found, false otherwise. 
	 */
	public boolean removeSelectableListenerEntry(ISelectableListenerEntry sle);
}
