/*
 * Event with the fixed type 9 and no payload; SessionStatusEventRouter routes it to the listener's
 * onReset.
 */
package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

/**
 * simple reset event 
 */
public class ResetEvent extends CSEventObject {
	
	private static final long serialVersionUID = 3673263248824234196L;

	public ResetEvent(Object eventSource) {
		super(eventSource, 9);
	}
}
