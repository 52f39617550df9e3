package com.melnebex.fix.event;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.configuration.SessionConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.message.Message;

import java.util.Properties;

/**
 * simple default implementation of ISessionMonitor
 * 
 * @see ISessionMonitor
 */
public class SessionMonitorBase implements ISessionMonitor {

	/**
	 * @see ISessionMonitor#onExceptionThrown(Object, Throwable)
	 */
	public void onExceptionThrown(Object caller, Throwable t) {
		// do nothing
	}

	/**
	 * @see ISessionMonitor#onInMessageDecrypted(Object, Message)
	 */
	public void onInMessageDecrypted(Object caller, Message message) {
		// do nothing
	}

	/**
	 * @see ISessionMonitor#onInMessageReceived(Object, Object)
	 */
	public void onInMessageReceived(Object caller, Object rawMessage) {
		// do nothing
	}

	/**
	 * @see ISessionMonitor#onInMessageProcessed(Object, int)
	 */
	public void onInMessageProcessed(Object caller, int seqNum) {
		// do nothing
	}

	/**
	 * @see ISessionMonitor#onLoggedOnStatusChange(Object, int, Message, boolean, boolean, IConnectionPoint, Connection, String)
	 */
	public void onLoggedOnStatusChange(Object caller,
	                                   int event, 
	                                   Message message,
	                                   boolean isOutboundMessage,
	                                   boolean state, 
	                                   IConnectionPoint connPoint,
	                                   Connection conn,
	                                   String textMessage) {
		// do nothing
	}
	
	/**
	 * @see ISessionMonitor#onOutMessageAboutToSend(Object, Message, Object)
	 */
	public void onOutMessageAboutToSend(Object caller, 
	                                    Message message, 
	                                    Object rawData) {
		// do nothing
	}

	/**
	 * @see ISessionMonitor#onResendStatusChange(Object, boolean, int, int)
	 */
	public void onResendStatusChange(Object caller, 
	                                 boolean isCompleted, 
	                                 int beginSeqNum, 
	                                 int endSeqNum) {
		// do nothing
	}
	
	/**
	 * @see ISessionMonitor#onReset(Object)
	 */
	public void onReset(Object caller) {
		// do nothing
	}

	/**
	 * @see ISessionMonitor#onUpdatedInMsgSeqNum(Object, int)
	 */
	public void onUpdatedInMsgSeqNum(Object caller, int newInMsgSeqNum) {
		// do nothing
	}

	/**
	 * @see ISessionMonitor#onUpdatedOutMsgSeqNum(Object, int)
	 */
	public void onUpdatedOutMsgSeqNum(Object caller, int newOutMsgSeqNum) {
		// do nothing
	}

	/**
	 * @see ISessionMonitor#onUpdatedConfig(Object, SessionConfiguration)
	 */
	public void onUpdatedConfig(Object caller, SessionConfiguration newConfig) {
		// do nothing
	}
	
	/**
	 * @see ISessionMonitor#onUpdatedProperties(Object, Properties)
	 */
	public void onUpdatedProperties(Object caller, Properties newProperties) {
		// do nothing
	}
}
