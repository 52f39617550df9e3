package com.melnebex.util.notification;

import java.util.EventListener;

/**
 * Entry in exception history of client's listeners, and state.
 */
public class ListenerExceptionEntry {
	private EventListener listener;
	private Exception exception;
    /**
     * True means the listener should be removed after this exception.
     */
    private boolean kill;
	
	public ListenerExceptionEntry(
		EventListener l_in, Exception e_in, boolean kill_in) {
		this.listener = l_in;
		this.exception = e_in;
		this.kill = kill_in;
	}
	/**
	 * @return exception this is for.
	 */
	public Exception getException() {
		return exception;
	}
	
	/**
	 * @return the listener that raised the exception.
	 */
	public EventListener getListener() {
		return listener;
	}
	/**
	 * @return if <code>true</code> listener should be removed.
	 */
	public boolean isKill() {
		return kill;
	}
	
	/**
	 * A null listener or exception is shown as text instead of failing; kill entries are tagged
	 * "(removed)".
	 */
	public String toString() {
		return (listener != null ? 
			listener.toString() : "null listener") +
			(isKill() ? "(removed): " : ": ") + 
			(exception != null ? exception.toString() :
			"null exception");
	}

}
