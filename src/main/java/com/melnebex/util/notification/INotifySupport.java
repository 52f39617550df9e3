package com.melnebex.util.notification;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * This interface is implemented by objects who wish to fire notifications to
 * listeners. 
 */
public interface INotifySupport {
	
	/**
	 * Add a listener.
	 */
	public void addListener(EventListener el);
	/**
	 * Add a listener who <b>optionally</b> will be <b>removed</b> on exception.
	 */
	public void addListener(EventListener el, boolean removeOnException);
	/**
	 * Delete a listener.
	 */
	public boolean removeListener(EventListener el);
	/**
	 * Fires the given event to all registered listeners.
	 */
	public Vector fireNotify(EventObject eo);
	/**
	 * Fires the given event to all registered listeners.
	 * @param maxExceptions limit on the number of exceptions.
	 */
	public Vector fireNotify(EventObject eo, int maxExceptions);
}
