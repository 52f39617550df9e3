package com.melnebex.fix;

import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.util.component.IComponentStatus;

import java.net.Socket;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

/**
 * Retrieves relevant data from a SessionManager.
 */

public class SessionBean 
	implements ISessionBean {
	// States 
	private static final long MIN_MESSAGE_PER_SECOND_INTERVAL = 3000L;
	private long lastInMessageCount;
	private int lastInMessagesPerSecond = 0;
	private long lastOutMessageCount;
	private int lastOutMessagesPerSecond = 0;
	/**
	 * Starting at -1 makes the first call always recompute. Because the delta then spans the whole
	 * epoch, that first rate comes out about 0.
	 */
	private long lastMessageCountTime = -1L;
	private MessageMonitor messageMonitor = new MessageMonitor();
	private ISessionManager sessionManager;
public SessionBean(ISessionManager sessionManager) {
    super();
	this.sessionManager = sessionManager;
}
public SessionBean() {
	this(null);
}
/**
 * Recomputes the message rates when the last computation is old enough.
 */
private void computeMessagesPerSecond() {
	long time = System.currentTimeMillis();
	long delta = time - lastMessageCountTime;
	// Rates are recomputed at most every 3 seconds; calls in between return the cached values. For
	// example, 600 more messages in over 4000 ms gives 150 per second.
	if (delta > MIN_MESSAGE_PER_SECOND_INTERVAL) {
		Session session = sessionManager == null ? null : sessionManager.getSession();
		if (session != null) {
			long newInMessageCount = session.getNumMessagesIn();
			long newOutMessageCount = session.getNumMessagesOut();
			// Multiplying by 1000 before dividing keeps the sub-second part of delta. The
			// arithmetic stays in long until the cast.
			lastInMessagesPerSecond = (int)((newInMessageCount - lastInMessageCount) * 1000 / delta);
			lastOutMessagesPerSecond = (int)((newOutMessageCount - lastOutMessageCount) * 1000 / delta);
			// The sample time advances only when a session exists, so the next delta runs from the
			// last real sample.
			lastMessageCountTime = time;
			lastInMessageCount = newInMessageCount;
			lastOutMessageCount = newOutMessageCount;
		}
	}
}
/**
 * A positive fldNum sorts ascending and a negative one descending.
 */
public static Comparator getComparator(int fldNum) {
    return new SessionBeanComparator(fldNum);
}
private static String display(boolean b) {
	return b ? "y" : "n";
}
/**
 * Gets the blocked state from the session manager, if it isn't null
 */
public String getBlocked() {
	return sessionManager == null ? null : display(sessionManager.isBlocked());
}
public String getConnection() {
	String sval = null;
	Session session = sessionManager == null ? null : sessionManager.getSession();
	if (session != null) {
		Connection connection = session.getConnection();
		if (connection instanceof SocketConnection) {
			Socket socket = ((SocketConnection)connection).getSocket();
			sval = socket.getInetAddress() + ":" + socket.getPort();
		} else {
			sval = connection.toString();
		}
	}
	return sval;
}
public String getConnectionPoint() {
	return sessionManager == null || sessionManager.getConnectionPoint() == null ? null : sessionManager.getConnectionPoint().toFileString();
}
/**
 * Gets the value of the numbered field, used for sorting; never null.
 * @return java.lang.String
 * @param fldNum int
 */
String getField(int fldNum) {
	String val = null;
	switch (fldNum) {
		case 1 :
			val = getConnectionPoint();
			break;
		case 2 :
			val = getFixVersion();
			break;
		case 3 :
			val = getConnection();
			break;
		case 4 :
			val = getBlocked();
			break;
		case 5 :
			val = getLoggedOn();
			break;
		case 6 :
			val = getScheduled();
			break;
		case 7 :
			// Rates are returned as strings; the comparator parses them back to sort them
			// numerically.
			val = Integer.toString(getInMessagesPerSecond());
			break;
		case 8 :
			val = Integer.toString(getOutMessagesPerSecond());
			break;
		default :
			val = getConnectionPoint();
			break;
	}
	return val == null ? "" : val;
}
public String getFixVersion() {
	String sval = null;
	Properties properties = sessionManager == null ? null : sessionManager.getSessionProperties();
	if (properties != null)
		sval = properties.getProperty("fixversion");
	return sval;
}
public String getInMsgSeqNum() {
	return sessionManager == null ? null : Integer.toString(sessionManager.getInMsgSeqNum());
}
public String[] getInMessages(int max) {
	return getMessages(true, max);
}
public int getInMessagesPerSecond() {
	return getMessagesPerSecond(true);
}
public String getLastResetTime() {
	// Date.toString formats the time in the JVM's default time zone.
	return sessionManager == null ? null : new Date(sessionManager.getLastResetTime()).toString();
}
/*
 * Gets the logged on state for this session.
 */
public String getLoggedOn() {
	String sval = null;
	Session session = sessionManager == null ? null : sessionManager.getSession();
	if (session != null)
		sval = session.isLoggedOn() ? "on" : "off";
	return sval;
}
/**
 * Collects the messages passing through the session for a short while.
 * @return java.lang.String[]
 */
private String[] getMessages(boolean isIn, int max) {
	String[] messages = new String[0];
	Session session = sessionManager == null ? null : sessionManager.getSession();
	if (session != null) {
		// Register our interest in in/out messages
		session.addSessionMonitor(messageMonitor);

		// Wait for messages to collect
		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}

		// Get our messages, and clear
		session.removeListener(messageMonitor);
		// The result is read before clear(). clear() also drops the other direction's messages, so
		// each call starts from empty lists.
		messages = isIn ? messageMonitor.getInMessages(max) : messageMonitor.getOutMessages(max);
		messageMonitor.clear();
	}
	return messages;
}
private int getMessagesPerSecond(boolean isIn) {
	computeMessagesPerSecond();
	return isIn ? lastInMessagesPerSecond : lastOutMessagesPerSecond;
}
public String[] getOutMessages(int max) {
	return getMessages(false, max);
}
public int getOutMessagesPerSecond() {
	return getMessagesPerSecond(false);
}
public String getOutMsgSeqNum() {
	return sessionManager == null ? null : Integer.toString(sessionManager.getOutMsgSeqNum());
}
/**
 * Gets our party or the external party of the connection point.
 * @return Party
 * @param isOurs boolean
 */
private IParty getParty(boolean isOurs) {
	IParty party = null;
	IConnectionPoint connectionPoint = sessionManager == null ? null : sessionManager.getConnectionPoint();
	if (connectionPoint != null)
		party = isOurs ? connectionPoint.getOurParty() : connectionPoint.getExternalParty();
	return party;
}
/**
 * Gets an ID property of the sender or target party.
 * @return java.lang.String
 * @param isSender boolean
 * @param key java.lang.String
 */
private String getPartyID(boolean isSender, String key) {
	String val = null;
	IParty party = getParty(isSender);
	if (party != null)
		val = party.getIDProperties().getProperty(key);
	return val;
}
/*
 * Gets the scheduler state for this session.
 *
 * If the value is null, then there is no session manager
 * If the value is ?, the schedule state is unknown
 * If the value is y, the session is not scheduled out
 * If the value is n, the session is scheduled out
 */
public String getScheduled() {
	String sval = null;
	if (sessionManager != null) {
		// A null Boolean means the schedule state is unknown.
		Boolean b = sessionManager.isOutsideSchedule();
		if (b == null)
			sval = "?";
		else
			sval = display(!b.booleanValue());
	}
	return sval;
}
public String getSenderCompID() {
	return getPartyID(true, "compid");
}
public String getSenderSubID() {
	return getPartyID(true, "subid");
}
public String getSenderLocationID() {
	return getPartyID(true, "locationid");
}
public String getTargetCompID() {
	return getPartyID(false, "compid");
}
public String getTargetSubID() {
	return getPartyID(false, "subid");
}
public String getTargetLocationID() {
	return getPartyID(false, "locationid");
}
public String getTerminationStatus() {
	String status = null;
	if (sessionManager != null) {
		IComponentStatus componentStatus = sessionManager.getComponentStatus();
		Object code = componentStatus.getStatus("terminationCode");
		Object text = componentStatus.getStatus("terminationText");
		// Code 3 with text "timeout" gives "3: timeout". A code without text gives "3". Text
		// without a code gives "".
		status = code == null ? "" : code + (text == null ? "" : ": " + text);
	}
	return status;
}
}
