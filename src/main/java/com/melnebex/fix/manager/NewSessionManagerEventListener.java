/*
 * Registers each newly created session manager in a connection-point registry under the connection
 * point carried by the event. ServerConnectionManager adds it as a party-configuration listener so
 * its lookups see managers created after startup. Other event types are ignored.
 */
package com.melnebex.fix.manager;

import com.melnebex.fix.IConnectionPointRegistry;
import com.melnebex.fix.event.NewSessionManagerEvent;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;

/**
 * Listens for new session managers being created and simply registers the newly created
 * Session Manager
 */
class NewSessionManagerEventListener implements ICSEventListener {
	private final IConnectionPointRegistry registry;

	public NewSessionManagerEventListener(IConnectionPointRegistry registry) {
		super();
		this.registry = registry;
	}

	public void onEvent(CSEventObject event) throws Exception {
		if (event instanceof NewSessionManagerEvent) {
			NewSessionManagerEvent newSessionMgrEvent = (NewSessionManagerEvent) event;
			// Unlike the session listener, the key comes from the event rather than from the
			// registered object.
			registry.register(
				newSessionMgrEvent.getConnectionPoint(),
				newSessionMgrEvent.getSessionManager());
		}
	}
}
