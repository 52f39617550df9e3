/*
 * Decides whether an incoming logon may start a session. partyAccepted builds a connection point
 * from the logon's sender and target parties, finds the configured session and manager through
 * ServerConnectionManager, and runs a chain of checks. It returns null on acceptance, after
 * copying pending sequence numbers onto the session and continuing the incoming session with it,
 * or a text reason for refusal. The port and trusted-host check needs the Connection given to the
 * constructor; without it, that check never passes.
 */
package com.melnebex.fix.manager;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.Session;
import com.melnebex.fix.SessionCustomizerBase;
import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.configuration.IPartyConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.message.Message;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.rmi.RemoteException;
import java.util.StringTokenizer;

/**
 * Identifies the connecting party and determines if we should talk to them or not.
 */
class PartyIdentifier extends SessionCustomizerBase {
	private static ILogger logger = LoggerManager.getInstance().getLogger(PartyIdentifier.class);
	/**
	 * The inbound connection being identified; its listenport and hostname properties are matched
	 * against configuration in checkValidConnection. Null when built with the no-argument
	 * constructor.
	 */
	private Connection connection = null;

	/**
	 * Constructor PartyIdentifier.
	 */
	public PartyIdentifier() {
		super();
	}

	/**
	 * Constructor PartyIdentifier.
	 * @param connection
	 */
	public PartyIdentifier(Connection connection) {
		super();
		this.connection = connection;
	}

	/**
	 * Method isSessionAlreadyLoggedOn.
	 *
	 * @param session
	 * @return boolean
	 */
	private boolean isSessionAlreadyLoggedOn(Session session) {
		if (logger.isDebugEnabled())
			logger.debug(
				"isSessionAlreadyLoggedOn(" + session + ") called");

		if (session == null)
			return false;

		return session.isLoggedOn();
	}

	/**
	 * Method isInScheduledConnectionPeriod.
	 * @param sessionManager
	 * @return boolean
	 */
	private boolean isInScheduledConnectionPeriod(ISessionManager sessionManager) {
		if (logger.isDebugEnabled())
			logger.debug(
				"isInScheduledConnectionPeriod(" + sessionManager + ") called");

		Boolean outsideSchedule = sessionManager.isOutsideSchedule();
		// A null answer is treated as inside the schedule; only an explicit TRUE puts the party
		// outside it.
		return outsideSchedule == null || !outsideSchedule.booleanValue(); 
	}

	/**
	 * Method checkValidConnection.
	 * @param cp
	 * @return Returns true when the provided connection point is a valid one for the inbound connection.
	 */
	private boolean checkValidConnection(IConnectionPoint cp) {
		if (logger.isDebugEnabled())
			logger.debug("checkValidConnection(" + cp + ") called");

		boolean result = false;
		try {
			if (this.connection != null) {
				IPartyConfiguration configuration = ConfigurationFactory.getInstance().getConfiguration().getPartyConfiguration();

				if (configuration != null) {
					String thisPort = connection.getProperties().getProperty("listenport");
					Connection[] connections = configuration.getConnections(cp);

					// First pass: some configured connection for this connection point must listen
					// on the inbound port, e.g. inbound on 9000 with configured ports 9000 and
					// 9001 matches the first.
					for (int i = 0; i < connections.length; i++) {
						if (thisPort.equals(connections[i].getProperties().getProperty("listenport"))) {
							result = true;
							break;
						}
					}
					
					// Second pass starts from false: a configured connection without
					// incomingConnections trusts any host, otherwise the remote hostname must
					// equal one of its whitespace-separated entries. It scans all configured
					// connections, not only those whose port matched.
					if (result) {
						result = false;
						String remoteHostName = connection.getProperties().getProperty("hostname");
						OUTER : for (int i = 0; i < connections.length; i++) {
							String trustedClients = connections[i].getProperties().getProperty("incomingConnections");
							if (trustedClients != null) {
								StringTokenizer st = new StringTokenizer(trustedClients);
								while (st.hasMoreTokens()) {
									if (st.nextToken().equals(remoteHostName)) {
										result = true;
										// A match ends the scan of this connection's list; nothing
										// later sets result back to false.
										continue OUTER;
									}
								}
							} else {
								result = true;
							}
						}
					}
					return result;
				}
			}
		} catch (RemoteException re) {
			logger.error("Unable to check valid connections in configuration.");
		}

		return result;
	}

	/**
	 * Method partyAccepted.
	 *
	 * @param sessionObject
	 * @param logon
	 * @return String
	 */
	public String partyAccepted(Object sessionObject, Message logon) {
		logger.debug("partyAccepted: " + logon.toString(1));

		String result = null;
		try {
			IParty associatedParty = logon.getSenderParty();
			IParty myParty = logon.getTargetParty();
			ConnectionPoint cp = new ConnectionPoint(associatedParty, myParty);

			Session session = ServerConnectionManager.getSession(cp);

			if (session != null) {
				ISessionManager sessionManager = ServerConnectionManager.getSessionManager(cp);
				IConnectionPoint useableConnectionPoint = sessionManager.getConnectionPoint();

				if (sessionManager.isComponentActive()) {
					// The attribute defaults to true, so the schedule is consulted only when the
					// manager sets it to false.
					if (AttributeUtility.getBooleanAttribute(ISessionManager.ACCEPT_CONNECTIONS_OUTSIDE_SCHEDULE, sessionManager, true) || isInScheduledConnectionPeriod(sessionManager)) {
						// don't allow competition for access
						synchronized (sessionManager) {
							// Holding the manager's lock serializes concurrent logons for the same
							// manager, so each sees the logged-on state the previous one left.
							if (isSessionAlreadyLoggedOn(sessionManager.getSession())) {
								result = "Session is already logged on for: " + useableConnectionPoint;
							} else if (sessionManager.isBlocked()) {
								result = "Communication is currently blocked with " + useableConnectionPoint;
							} else if (!checkValidConnection(useableConnectionPoint)) {
								result = "Invalid connection from " + connection.getProperties().getProperty("hostname") + " for: " + useableConnectionPoint + " on port " + connection.getProperties().getProperty("listenport");
							} else {
								int seq;
								// Pending numbers are -1 when unset, so only positive values are
								// applied; e.g. a pending inbound 57 makes 57 the next expected
								// inbound number.
								if ((seq = sessionManager.getPendingInMsgSeqNum()) > 0) {
									session.setInMsgSeqNum(seq);
								}
								if ((seq = sessionManager.getPendingOutMsgSeqNum()) > 0) {
									session.setOutMsgSeqNum(seq);
								}
								((Session) sessionObject).continueSession(session);
							}
						}
					} else {
						result = "This party is not scheduled for connection at this time. connection: " + useableConnectionPoint;
					}
				} else {
					result = "Session is not active for: " + useableConnectionPoint;
				}
			} else {
				result = "No session configured for: " + cp;
			}
		} catch (Exception e) {
			// Any exception becomes a refusal carrying the exception text, so callers never see a
			// throw.
			result = e.toString();
		}

		return result;
	}
}
