/*
 * Session life-cycle event with the fixed type 17, which SessionStatusEventRouter does not route.
 */
package com.melnebex.fix.event;

public class NewSessionEvent extends SessionLifeCycleEvent {
	static final long serialVersionUID = 8934662531916867563L;
	public NewSessionEvent(Object eventSource, Object session) {
		super(eventSource, 17, session);
	}
}
