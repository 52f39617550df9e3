package com.melnebex.util.notification;

import java.util.EventListener;

/**
 * This interface is used to hide classes who need to wrap internal listeners
 * and thus need special behaviour when its created or destroyed.
 * 
 */
public interface IListenerWrapper {
	
	/**
	 * Destroy the listener.
	 */
	public void dispose();
		
	/**
	 * Return the 'real' listener this is wrapping.
	 */
	public EventListener getWrappedListener();
	
	/**
	 * Set the notifier to use for delivery.
	 */
	public void setNotifier(INotifier n);
	
	/**
	 * Start it up after init.
	 */
	public void start();	
}
