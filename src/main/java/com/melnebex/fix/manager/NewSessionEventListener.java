/*
 * Registers each newly created Session in a connection-point registry, keyed by the session's own
 * connection point, so later lookups by connection point find it; ServerConnectionManager attaches
 * it to the party configuration. Other event types are ignored.
 */
package com.melnebex.fix.manager;

import com.melnebex.fix.IConnectionPointRegistry;
import com.melnebex.fix.Session;
import com.melnebex.fix.event.NewSessionEvent;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;

/**
 * Listens for new sessions being created and simply registers the newly created Session
 * 
 */
class NewSessionEventListener implements ICSEventListener {
	private final IConnectionPointRegistry registry;

	public NewSessionEventListener(IConnectionPointRegistry registry) {
		super();
		this.registry = registry;
	}

	public void onEvent(CSEventObject event) throws Exception {
		if (event instanceof NewSessionEvent) {
			Session session = (Session) ((NewSessionEvent) event).getSession();
			// The key is read from the session itself, not from the event.
			registry.register(session.getConnectionPoint(), session);
		}
	}
}
