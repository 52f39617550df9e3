package com.melnebex.util.notification;

/**
 * This interface is implemented by objects who function as selectors.
 * The primary use is for selector based notification.
 * 
 */
public interface ISelector {
	/**
	 * @return true if the object is "selected"
	 */
	public boolean isSelected(Object o);
}
