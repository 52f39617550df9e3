package com.melnebex.fix.event;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.ISessionListener;
import com.melnebex.fix.configuration.SessionConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.message.Message;

import java.util.Properties;

/**
 * Listener interface for objects that keep track of the session message flows.
 */

public interface ISessionMonitor extends ISessionListener
{
	// Event methods.

	// General Sessions events. These pertain to session state.

	// Fired when an exception is thrown.
	public void onExceptionThrown(Object sourceObject, Throwable ex);

	// Fired when a message is successfully decrypted and validated.
	public void onInMessageDecrypted(Object sourceObject, Message message);

	// Fired when data is received.
	public void onInMessageReceived(Object sourceObject, Object receivedData);

	// Fired when a message is successfully processed.
	public void onInMessageProcessed(Object sourceObject, int inMsgSeqNum);

	// Fired when a Session logs on or off.
	public void onLoggedOnStatusChange(Object           sourceObject,
		int              logOnEventType,
		Message          firstMessage,
		boolean          receivedMessage,
		boolean          loggedOn,
		IConnectionPoint connectionPoint,
		Connection       connection,
		String           textMessage);

	// Fired just before sending a Message.
	public void onOutMessageAboutToSend(Object sourceObject, Message message, Object additionalParams);

	// Fired when resend mode is started or ended.
	public void onResendStatusChange(Object sourceObject, boolean resendMode, int beginSeqNum, int endSeqNum);

	// Fired by reset(). This occurs when both message sequence numbers are set to 1.
	public void onReset(Object sourceObject);

	// Fired when session configuration updated.
	public void onUpdatedConfig(Object sourceObject, SessionConfiguration config);

	// Fired when the incoming message sequence number is updated.
	public void onUpdatedInMsgSeqNum(Object sourceObject, int inMsgSeqNum);

	// Fired when the outgoing message sequence number is updated.
	public void onUpdatedOutMsgSeqNum(Object sourceObject, int outMsgSeqNum);

	// Fired when Properties are updated.
	public void onUpdatedProperties(Object sourceObject, Properties properties);
}
