/*
 * Base event holding a session object of any type under a type the caller chooses; subclasses such
 * as NewSessionEvent fix the type.
 */
package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

public class SessionLifeCycleEvent extends CSEventObject {
	private Object session;
	
	static final long serialVersionUID = -4603075940791872674L;

	public SessionLifeCycleEvent(Object eventSource, int eventType, Object session) {
		super(eventSource, eventType);
		this.session = session;
	}

	public Object getSession() {
		return this.session;
	}
}
