package com.melnebex.fix.event;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.configuration.SessionConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.message.Message;
import com.melnebex.util.notification.CSEventObject;

import java.util.Properties;

/**
 * An interface to be implemented by any application wanting a generalized FixEventListener.
 */

public interface ISessionStatusListener
{
	// Fired when an exception is thrown.
	public void onExceptionThrown(CSEventObject cSEventObject, Throwable ex);

	// Fired when a message is successfully decrypted and validated.
	public void onInMessageDecrypted(CSEventObject cSEventObject, Message message);

	// Fired when data is received.
	public void onInMessageReceived(CSEventObject cSEventObject, Object receivedData);

	// Fired when a message is successfully processed.
	public void onInMessageProcessed(CSEventObject cSEventObject, int inMsgSeqNum);

	// Fired when a Session logs on or off.
	public void onLoggedOnStatusChange(CSEventObject    cSEventObject,
		int              logOnEventType,
		Message          firstMessage,
		boolean          receivedMessage,
		boolean          loggedOn,
		IConnectionPoint connectionPoint,
		Connection       connection,
		String           textMessage);

	// Fired just before sending a Message.
	public void onOutMessageAboutToSend(CSEventObject cSEventObject, Message message, Object additionalParams);

	// Fired when resend mode is started or ended.
	public void onResendStatusChange(CSEventObject cSEventObject, boolean resendMode, int beginSeqNum, int endSeqNum);

	// Fired by reset(). This occurs when both message sequence numbers are set to 1.
	public void onReset(CSEventObject cSEventObject);

	// Fired when an attribute in the IConfigurationObject (and thus config) is updated.
	public void onUpdatedConfig(CSEventObject cSEventObject, SessionConfiguration config);

	// Fired when the incoming message sequence number is updated.
	public void onUpdatedInMsgSeqNum(CSEventObject cSEventObject, int inMsgSeqNum);

	// Fired when the outgoing message sequence number is updated.
	public void onUpdatedOutMsgSeqNum(CSEventObject cSEventObject, int outMsgSeqNum);

	// Fired when Properties are updated.
	public void onUpdatedProperties(CSEventObject cSEventObject, Properties properties);

}
