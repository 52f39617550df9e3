package com.melnebex.fix.event;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.util.notification.CSEventObject;

/**
 * simple event object associated with a new session manager
 */
public class NewSessionManagerEvent extends CSEventObject {
	private IConnectionPoint connectionPoint;
	private Object sessionManager;
	
	private static final long serialVersionUID = -6248703674833060229L;

	/**
	 * Ctor
	 * @param source originator of the event
	 * @param sessionManager new session manager tied to this event
	 * @param connPoint connection point tied to this event
	 */
	public NewSessionManagerEvent(Object source, Object sessionManager, IConnectionPoint connPoint) {
		// Every instance carries type 19. Both references are stored as given and neither is
		// checked for null.
		super(source, 19);
		this.connectionPoint = connPoint;
		this.sessionManager = sessionManager;
	}
	
	/**
	 * @return connection point associated with this event
	 */
	public IConnectionPoint getConnectionPoint() {
		return connectionPoint;
	}
	
	/**
	 * Returned as an untyped Object, so callers must cast it themselves.
	 */
	public Object getSessionManager() {
		return sessionManager;
	}
}
