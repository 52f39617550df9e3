package com.melnebex.util.notification;

import java.util.EventListener;

/**
 * This interface is implemented by clients who wish to be notified of events.
 */
public interface ICSEventListener extends EventListener {
	/**
	 * Allows instance to be notified of the given event.
     * @throws Exception for any failure while handling the event
	 */
	public void onEvent(CSEventObject e) 
                                throws Exception;
}
