package com.melnebex.fix.manager;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.Session;
import com.melnebex.fix.event.LoggedOnStatusEvent;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.processor.IFIXMessageProcessor;
import com.melnebex.fix.processor.ILink;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.messaging.MessageEvent;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

/**
 * Manages a FIX session: its link, sequence numbers, status listeners and lifecycle.
 */
public interface ISessionManager extends IFIXMessageProcessor {
	/**
	 * Key names for a session's termination code and its text; the integer codes below are the
	 * values defined for the code.
	 */
	public static final String TERMINATION_CODE = "terminationCode";
	public static final String TERMINATION_TEXT = "terminationText";

	/**
	 * The error and exception codes (10, 11) are numbered apart from the logout codes (0 to 2).
	 */
	public static final int TERMINATION_CODE_ReasonUnknown		= 0;
	public static final int TERMINATION_CODE_MyLogout			= 1;
	public static final int TERMINATION_CODE_ExternalLogout		= 2;
	public static final int TERMINATION_CODE_Error				= 10;
	public static final int TERMINATION_CODE_Exception			= 11;

	/**
	 * Names of session manager attributes. PartyIdentifier reads
	 * ACCEPT_CONNECTIONS_OUTSIDE_SCHEDULE with a default of true, so the schedule check is skipped
	 * unless it is explicitly false.
	 */
	public static final String ACCEPT_CONNECTIONS_OUTSIDE_SCHEDULE = "acceptConnectionsOutsideSchedule";
	public static final String CHECK_INTERVAL = "checkInterval";
	public static final String CLIENT_CONNECTION_MANAGER = "clientConnectionManager";
	public static final String CONNECT_ON_ACTIVATION = "connectOnActivation";
	public static final String LOG_ALL_CONNECTION_ATTEMPTS = "logAllConnectionAttempts";
	/**
	 * This key is all lower case, unlike its neighbours. Properties lookups are case sensitive, so
	 * configuration must use this exact spelling.
	 */
	public static final String PROCESSING_ID = "processingid";
	public static final String RECONNECT_DELAY = "reconnectDelay";
	public static final String RESET_ON_LOGON = "resetOnLogon";
	public static final String UNDER_CONSTRUCTION = "underConstruction";
	public static final String UPDATE_MESSAGE_HISTORY = "updateMessageHistory";
	public static final String PASSWORD_STORE_SERVICE_NAME = "passwordStoreServiceName";
	public static final String USER_NAME = "userName";
	
	public static final String PASSWORD_EXPIRY_EMAIL_DAY_FILTER = "passwordExpiryEmailDayFilter";
	public static final String MAX_LOGON_ATTEMPTS = "maxLogonAttempts";								
	/**
	 * The configured key is the string value, which has no "Msg" in it, not the constant's name.
	 */
	public static final String STOP_RECONNECT_ON_MSGSEQNUMTOOLOW = "stopReconnectOnSeqNumTooLow";

	/**
	 * This must ONLY be used to manage the addition or removal of the link interface to this session "layer."
	 * Use getLink if you want to communicate with the other end of this conversation.
	 *
	 * @param newLink
	 * @param replaceLink
	 */
	public void setLink(ILink newLink, boolean replaceLink);


	/**
	 * Returns the link used to communicate with the other end of this session.
	 * 
	 * @return
	 */
	public ILink getLink();
   
	/**
	 * get the sequence number to use for the next outbound message
	 *
	 * @return
	 */
	public int getOutMsgSeqNum();
   
	/**
	 * Method setInMsgSeqNum.  Sets the next expected in bound sequence number.  If this number
	 * is set incorrectly all in bound messages will be saved for later reprocessing.
	 * 
	 */
	public void setInMsgSeqNum(int sequenceNumber) throws IOException;
   
   
	/**
	 * Method setOutMsgSeqNum.  Sets the next out bound sequence number.  If this number
	 * is set incorrectly you will cause a sequence out of order problem which will, ultimately
	 * cause a sequence reset.
	 * 
	 */
	public void setOutMsgSeqNum(int sequenceNumber) throws IOException;

	/**
	 * get the sequence number to use for the next inbound message
	 *
	 * @return
	 */
	public int getInMsgSeqNum();
   
	/**
	 * Sets/gets the Pending InMsgSeqNum - which is the next expected in bound sequence number.  
	 * 
	 */   
	public void setPendingInMsgSeqNum(int sequenceNumber);

	/**
	 * Returns -1 if there is no pending InMsgSeqNum, otherwise returns the expected InMsgSeqNum
	 */
	public int getPendingInMsgSeqNum(); 
	
	/**
	 * Sets/gets the Pending OutMsgSeqNum - which is the next out bound sequence number.  
	 * 
	 */	
	public void setPendingOutMsgSeqNum(int sequenceNumber);
   
	/**
	 * Returns -1 if there is no pending OutMsgSeqNum, otherwise returns the expected OutMsgSeqNum
	 */
	public int getPendingOutMsgSeqNum();
	
	/**
	 * returns the connected Session object.
	 * @return
	 */
	public Session getSession();
	/**
	 * Get the current Logger
	 */
	public ILogger getLogger();
	
	/**
	 * Adds an event listener that is notified when the session logged on status changes
	 */
	public void addListener(ISessionManagerListener listener);
	
	/**
	 * Removes an event listener
	 */
	public void removeListener(ISessionManagerListener listener);

	/**
	 * Get the LoggedOnStatus object which provides session status info. It also allows the caller to 
	 * detect status changes and to wait for a change in status.
	 */
	public LoggedOnStatusEvent getLoggedOnStatus();
	
	/**
	 * Get the party that this session is talking to.
	 */
	public IParty getParty();
   
	/**
	 * @return Returns the clientConnectionManager.
	 */
	public IClientConnectionManager getClientConnectionManager();
   
	/**
	 * setSession
	 *
	 * @param session
	 */
	void setSession(Session session, Message message);

	/**
	 * setPendingSession - sets the session to be used by the next logon.
	 * @param session
	 */
	public void setPendingSession(Session session);

	/**
	 * drop the session
	 *
	 */
	public void dropSession();

	/**
	 * Marks the session manager as pending a reset.
	 *
	 */
	public void setPendingReset();
	public Properties getSessionProperties();
	public void processMessage(MessageEvent messageEvent) throws IOException;
	
	/**
	 * While blocked, PartyIdentifier refuses incoming logons for this session with a "blocked"
	 * reason.
	 */
	public void setBlocked(boolean block);
	public boolean isBlocked();
	public void connectSession() throws Exception;
	
	public void connectSession(boolean check, String session) throws Exception;
	public void fireActiveStatusEvent();
	public boolean isUnderConstruction();
	public void setUnderConstruction(boolean underConstruction);
	public void setLastResetTime(long lastResetTime);

	/**
	 * Retrieves the last time the running session was reset
	 * @return Returns the lastResetTime.
	 */
	public long getLastResetTime();
	/**
	 * A Boolean rather than a boolean: PartyIdentifier treats a null answer the same as false,
	 * that is, inside the schedule.
	 */
	public Boolean isOutsideSchedule();
	
	
	
	/**
	 * Reset the sessionmanager's associated session, then reestablish it.
	 * @throws IOException
	 */
	public void reset() throws IOException;
	
	/**
	 * Removes the current link.
	 */
	public void removeLink();
	
	/**
	 * Get the associated connection point 
	 * @return Connection Point
	 */
	public IConnectionPoint getConnectionPoint();
	
	/**
	 * Reprocess logged messages for this session manager
	 * @param begin
	 * @param end
	 * @throws RemoteException
	 */
	public void reprocess(int begin, int end) throws RemoteException;
	
	/**
	 * Retrieves an IPersister for this ISessionManager instance.
	 * 
	 * @return IPersister
	 * @throws RemoteException
	 */
	public IPersister getPersister() throws RemoteException;
	
	/**
	 * Passes the message to the processors.
	 */
	public List fireMessageToProcessors(Message msg); 
	
}
