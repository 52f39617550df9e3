package com.melnebex.util.notification;

import java.util.EventListener;
import java.util.EventObject;

/**
 * This interface is implemented by notifiers.
 * 
 */
public interface INotifier {
	/**
	 * Sends the given event to the given listener.
     * @param l client listener to notify.
	 */
	public void sendNotification(
			EventListener l, EventObject e) throws Exception;
}
