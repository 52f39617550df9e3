package com.melnebex.util.component;

import com.melnebex.util.notification.ICSEventListener;

import java.util.Collection;

/**
 * These are status values kept apart from a component's attributes. Setting a value fires a change
 * event to each listener, and setting null removes the key. getStatusEntries returns the current
 * pairs as NameValue objects.
 */
public interface IComponentStatus {
	/**
	 * Add a status change listener
	 *
	 * @param listener Listener to terget
	 * @param useWeak  Make a weak reference
	 */
	void addAttributeChangeListener(ICSEventListener listener, boolean useWeak);

	/**
	 * Remove a status change listener
	 *
	 * @param listener Listener to remove
	 * @return boolean True if listener was removed
	 */
	boolean removeAttributeChangeListener(ICSEventListener listener);

	/**
	 * Get a status object
	 *
	 * @param key Key to attribute to lookup
	 * @return Object Any type of object storred
	 */
	Object getStatus(String key);

	/**
	 * Set a status value
	 *
	 * @param key      Key to attribute to set
	 * @param newValue Object to storre
	 */
	void setStatus(String key, Object newValue);

	/**
	 * Get all attribute entries for this component
	 *
	 * @return Collection Collection of {@link com.melnebex.util.data.NameValue} instances
	 */
	Collection getStatusEntries();
}
