/*
 * Takes an inbound connection whose counterparty is not yet known and runs a Session on it on its
 * own thread until logon completes. It then hands the session to the session manager registered
 * for its connection point. While logon is pending, each decrypted incoming message reaches
 * checkParty through the inner listener, which registers the still-pending session with the
 * session manager matching the message's sender and target. The session field is set at the start
 * of run and read by checkParty and abort. Both listeners are removed before the handover.
 */
package com.melnebex.fix.manager;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.ISessionCustomizer;
import com.melnebex.fix.Session;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.event.ISessionStatusEventListener;
import com.melnebex.fix.event.SessionStatusListenerBase;
import com.melnebex.fix.exception.FatalProtocolException;
import com.melnebex.fix.exception.ProtocolException;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.CSEventObject;

class AnonymousConnectionManager extends Thread {

	private Connection conn = null;
	private ISessionCustomizer partyIdentifier;
	private ISessionStatusEventListener sessionManagerIdentifier;
	private transient ILogger logger = LoggerManager.getInstance().getLogger(AnonymousConnectionManager.class);
	private IConnectionPoint pendingConnectionPoint;
	private Session session;

	public AnonymousConnectionManager(Connection conn, String remoteHost) {
		this.session = null;
		this.conn = conn;
		this.partyIdentifier = new PartyIdentifier(conn);
		this.sessionManagerIdentifier = new SessionManagerIdentifier();
		setName("Connection attempt by " + remoteHost);
	}

	/**
	 * Closes the session and then the connection in separate try blocks, so a failure on the first
	 * still lets the connection close. That failure includes a null session when run failed before
	 * creating it.
	 */
	private void abort() {
		try {
			session.close();
		} catch (Exception ex) {
		}
		try {
			conn.close();
		} catch (Exception ex) {
		}
	}

	private void checkParty(Message m) {

		logger.debug("checkParty: " + m.toString(1));

		try {
			IParty sender = m.getSenderParty();
			IParty target = m.getTargetParty();

			ConnectionPoint newPendingConnectionPoint = new ConnectionPoint(sender, target);

			// Only a change of sender/target pair triggers a lookup, so a stream of messages from
			// the same parties registers the pending session just once.
			if (pendingConnectionPoint == null || !pendingConnectionPoint.equals(newPendingConnectionPoint)) {

				pendingConnectionPoint = newPendingConnectionPoint;

				ISessionManager sm =
					ServerConnectionManager.getSessionManager(pendingConnectionPoint);

				if (sm != null) {
					sm.setPendingSession(session);
				}
			}
		} catch (Exception ex) {
			logger.error("checkParty: " + ex, ex);
		}
	}

	public void run() {

		try {
			session = new Session(conn);
			session.addSessionCustomizer(partyIdentifier);
			session.addSessionStatusEventListener(sessionManagerIdentifier);
			session.start();

			Message message = null;

			// Loops until logon. Fatal protocol errors escape to the outer catch and abort the
			// connection; other protocol errors are logged and the next message is read.
			do {

				try {
					message = session.getMessage();
					session.processedMessage(message);

					// Logon message is passed through to the session manager
					if (session.isLogonPassThroughEnabled() && message.getMsgType().equals("A")) {
						break;
					}

					if (!session.isLoggedOn())
						logger.warn("run: Discarding message because not logged on - " + message.toString(1));
				} catch (FatalProtocolException fpe) {
					throw fpe;
				} catch (ProtocolException pe) {
					logger.info("AnonymousConnectionManager: ", pe);
				}
			} while (!session.isLoggedOn());

			IConnectionPoint cp = session.getConnectionPoint();

			if (!session.isLogonPassThroughEnabled())
				logger.info(cp + " logged on successfully");

			session.removeListener(partyIdentifier);
			session.removeListener(sessionManagerIdentifier);

			ISessionManager sm = ServerConnectionManager.getSessionManager(cp);

			if (sm == null) {
				logger.error("No session manager for " + cp);
				abort();
			} else {
				// message is the last one read, which is the logon message when pass-through ended
				// the loop.
				sm.setSession(session, message);
			}
		} catch (Exception ex) {
			logger.error("Exception:" + ex, ex);
			abort();
		}
	}

	class SessionManagerIdentifier extends SessionStatusListenerBase {

		public void onInMessageDecrypted(CSEventObject e, Message m) {
			checkParty(m);
		}

	}

}
