package com.melnebex.util.notification;

import java.util.EventListener;

/**
 * This interface is implemented by classes wishing to fire off notifications based
 * on a selector.
 * 
 * The selector acts as a "filter".
 *
 */
public interface ISelectableListenerEntry extends EventListener {

	/**
	 * @return listener to notify.
	 */
	public EventListener getListener();
	
	/**
	 * @return selector assigned to this entry
	 */
	public ISelector getSelector();
	
	/**
	 * @return true if this entry is exclusive.
	 */
	public boolean isExclusive();
	
	/**
	 * If true, remove this when an exception is thrown.
	 */
	public boolean isRemoveOnException();
	
	/**
	 * Set the event listener to notify.
	 */
	public void setListener(EventListener el);
	
	/**
	 * Set the selector assigned to this entry.
	 */
	public void setSelector(ISelector selector);
	
	/**
	 * Set exclusive.
	 * @see #isExclusive()
	 */
	public void setExclusive(boolean exclusive);
	
	/**
	 * Set remove on exception.
	 * 
	 */
	public void setRemoveOnException(boolean removeOnException);
	
}
