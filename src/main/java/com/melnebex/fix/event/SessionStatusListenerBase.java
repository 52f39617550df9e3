package com.melnebex.fix.event;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.configuration.SessionConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.manager.ISessionManagerListener;
import com.melnebex.fix.message.Message;
import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.notification.CSEventObject;

import java.util.Properties;

/**
 * Base implementation of an event sink accepting CSEventObject(s) originated
 * by the session manager.
 * 
 * @see ISessionManagerListener
 * @see CSEventObject
 */
public class SessionStatusListenerBase extends ComponentHelper
		implements ISessionManagerListener,ISessionStatusListener {

	/**
	 * Design pattern: template method - routes the CSEventObjects received to
	 * the appropriate 'on' method.
	 * 
	 * @see ISessionManagerListener#onEvent(CSEventObject)
	 * @see CSEventObject
	 */
	public void onEvent(CSEventObject eventObj) throws Exception {
		// The router's result is discarded, so unroutable types are silently dropped. onReset,
		// onUpdatedConfig and onUpdatedProperties have no hook method; override those on-methods
		// directly.
		SessionStatusEventRouter.route(this, eventObj);
	}

	/**
	 * @see ISessionStatusListener#onExceptionThrown(CSEventObject, Throwable)
	 */
	public void onExceptionThrown(CSEventObject eventObj, Throwable t) {
		// Each on-method forwards to its hook. A subclass that overrides the on-method instead
		// bypasses the hook unless it calls super.
		exceptionThrown(eventObj, t);
	}

	/**
	 * @see ISessionStatusListener#onInMessageDecrypted(CSEventObject, Message)
	 */
	public void onInMessageDecrypted(CSEventObject eventObj, Message message) {
		// Receives the message from a type-3 event, or one built by MessageEventSource from a
		// String or Message.
		inMessageDecrypted(eventObj, message);
	}

	/**
	 * @see ISessionStatusListener#onInMessageReceived(CSEventObject, Object)
	 */
	public void onInMessageReceived(CSEventObject eventObj, Object rawMessage) {
		// The raw received data is forwarded as an uninterpreted Object.
		inMessageReceived(eventObj, rawMessage);
	}

	/**
	 * @see ISessionStatusListener#onInMessageProcessed(CSEventObject, int)
	 */
	public void onInMessageProcessed(CSEventObject eventObj, int seqNum) {
		// The sequence number comes from a type-5 event.
		inMessageProcessed(eventObj, seqNum);
	}

	/**
	 * @see ISessionStatusListener#onLoggedOnStatusChange(CSEventObject, int, Message, boolean, boolean, IConnectionPoint, Connection, String)
	 */
	public void onLoggedOnStatusChange(CSEventObject eventObj, 
			                           int event, 
			                           Message message, 
			                           boolean isOutboundMessage, 
			                           boolean state, 
			                           IConnectionPoint connPoint,
									   Connection conn,
			                           String textMessage) {
		// All eight arguments pass unchanged; the state flag arrives in the hook as loggedOn.
		loggedOnStatus(eventObj, event, message, isOutboundMessage, state, connPoint, conn, textMessage);
	}
	
	/**
	 * @see ISessionStatusListener#onOutMessageAboutToSend(CSEventObject, Message, Object)
	 */
	public void onOutMessageAboutToSend(CSEventObject eventObj, 
	                                    Message message, 
	                                    Object rawData) {
		// rawData may be null when the event was built without sent data.
		outMessageAboutToSend(eventObj, message, rawData);
	}

	/**
	 * @see ISessionStatusListener#onResendStatusChange(CSEventObject, boolean, int, int)
	 */
	public void onResendStatusChange(CSEventObject eventObj, 
	                                 boolean isCompleted, 
	                                 int beginSeqNum, 
	                                 int endSeqNum) {
		// The begin and end values pass through unchecked, exactly as the event holds them.
		resendStatus(eventObj, isCompleted, beginSeqNum, endSeqNum);
	}
	
	/**
	 * @see ISessionStatusListener#onReset(CSEventObject)
	 */
	public void onReset(CSEventObject eventObj) {
		// default implementation is to ignore
	}
	
	/**
	 * @see ISessionStatusListener#onUpdatedInMsgSeqNum(CSEventObject, int)
	 */
	public void onUpdatedInMsgSeqNum(CSEventObject eventObj, int newInMsgSeqNum) {
		// Reached only for type-10 events.
		updatedInMsgSeqNum(eventObj, newInMsgSeqNum);
	}

	/**
	 * @see ISessionStatusListener#onUpdatedOutMsgSeqNum(CSEventObject, int)
	 */
	public void onUpdatedOutMsgSeqNum(CSEventObject eventObj, int newOutMsgSeqNum) {
		// Reached only for type-11 events.
		updatedOutMsgSeqNum(eventObj, newOutMsgSeqNum);
	}

	/**
	 * @see ISessionStatusListener#onUpdatedConfig(CSEventObject, SessionConfiguration)
	 */
	public void onUpdatedConfig(CSEventObject eventObj, SessionConfiguration newConfig) {
		// default implementation is to ignore
	}

	/**
	 * @see ISessionStatusListener#onUpdatedProperties(CSEventObject, Properties)
	 */
	public void onUpdatedProperties(CSEventObject eventObj, Properties newProps) {
		// default implementation is to ignore
	}

	/**
	 * Template method - called by onExceptionThrown(); 
	 *                   overriding methods should only implement the default 
	 *                   behavior.
	 * @param t Throwable object 
	 * @see ISessionStatusListener#onExceptionThrown(CSEventObject, Throwable)
	 */
	public void exceptionThrown(CSEventObject eventObj, Throwable t) {
		// default implementation is to do nothing
	}

	/**
	 * Template method - called by onInMessageDecrypted(); 
	 *                   overriding methods should only implement the default 
	 *                   behavior.
	 * @param message Message object 
	 * @see ISessionStatusListener#onInMessageDecrypted(CSEventObject, Message)
	 */
	public void inMessageDecrypted(CSEventObject eventObj, Message message) {
		// default implementation is to do nothing
	}

	/**
	 * Template method - called by onInMessageReceived(); 
	 *                   overriding methods should only implement the default 
	 *                   behavior.
	 * @param rawMessage Object 
	 * @see ISessionStatusListener#onInMessageReceived(CSEventObject, Object)
	 */
	public void inMessageReceived(CSEventObject eventObj, Object rawMessage) {
		// default implementation is to do nothing
	}

	/**
	 * Template method - called by onInMessageProcessed(); 
	 *                   overriding methods should only implement the default 
	 *                   behavior.
	 * @param seqNum int 
	 * @see ISessionStatusListener#onInMessageProcessed(CSEventObject, int)
	 */
	public void inMessageProcessed(CSEventObject eventObj, int seqNum) {
		// default implementation is to do nothing
	}

	/**
	 * Template method - called by onLoggedOnStatusChange(); 
	 *                   overriding methods should only implement the default 
	 *                   behavior.
	 * @param event int 
	 * @see ISessionStatusListener#onLoggedOnStatusChange
	 */
	public void loggedOnStatus(CSEventObject eventObj, 
			                   int event, 
			                   Message message, 
			                   boolean isOutboundMessage,
			                   boolean loggedOn, 
			                   IConnectionPoint connPoint,
							   Connection conn,
			                   String textMessage) {
		// default implementation is to do nothing
	}
	
	/**
	 * Template method - called by onOutMessageAboutToSend(); 
	 *                   overriding methods should only implement the default 
	 *                   behavior.
	 * @param eventObj event being handled
	 * @param message Message to be sent out
	 * @param rawData raw data to be sent out
	 * @see ISessionStatusListener#onOutMessageAboutToSend(CSEventObject, Message, Object)
	 */
	public void outMessageAboutToSend(CSEventObject eventObj, 
	                                  Message message, 
	                                  Object rawData) {
		// default implementation is to do nothing
	}

	/**
	 * Template method - called by onResendStatusChange(); 
	 *                   overriding methods should only implement the default 
	 *                   behavior.
	 * @param eventObj event being handled
	 * @param isCompleted indicates if this process has completed (true) or is starting up (false)
	 * @param beginSeqNum int 
	 * @param endSeqNum int 
	 * @see ISessionStatusListener#onResendStatusChange(CSEventObject, boolean, int, int)
	 */
	public void resendStatus(CSEventObject eventObj, 
	                         boolean isCompleted, 
	                         int beginSeqNum, 
	                         int endSeqNum) {
		// default implementation is to do nothing
	}
	
	/**
	 * Template method - called by onUpdatedInMsgSeqNum(); 
	 *                   overriding methods should only implement the default 
	 *                   behavior.
	 * @param newInMsgSeqNum int 
	 * @see ISessionStatusListener#onUpdatedInMsgSeqNum(CSEventObject, int)
	 */
	public void updatedInMsgSeqNum(CSEventObject eventObj, int newInMsgSeqNum) {
		// default implementation is to do nothing
	}

	/**
	 * Template method - called by onUpdatedOutMsgSeqNum(); 
	 *                   overriding methods should only implement the default 
	 *                   behavior.
	 * @param newOutMsgSeqNum int 
	 * @see ISessionStatusListener#onUpdatedOutMsgSeqNum(CSEventObject, int)
	 */
	public void updatedOutMsgSeqNum(CSEventObject eventObj, int newOutMsgSeqNum) {
		// default implementation is to do nothing
	}
}
