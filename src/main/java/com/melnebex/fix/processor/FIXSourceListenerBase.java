/*
 * Handles events in both directions. onEvent records each message in history, then sends messages
 * from FIX to onMessageFromFix and all other FIX messages to the inherited onMessageToFix.
 * Exception, connection status and reset messages go to their own handlers. Each two-argument
 * handler drops the event and calls a one-argument version that does nothing, leaving subclasses
 * to override either. Unknown message types are only logged. With auto-forwarding on, the event is
 * forwarded after handling.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.ExceptionMessage;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.CSEventObject;

/**
 * A base class for sending and receiving FIX messages
 */
public class FIXSourceListenerBase extends FIXSourceBase implements IFIXListener
{
    // cached class reference used to create the logger
    static Class sourceListenerBaseClass;

    /**
     * This static logger hides the one inherited from FIXSourceBase, so code in this class logs
     * under its own class name.
     */
    protected static ILogger logger = LoggerManager.getLogger(sourceListenerBaseClass == null ? (sourceListenerBaseClass = loadClass("com.melnebex.fix.processor.FIXSourceListenerBase"))
                                                                                             : sourceListenerBaseClass);

    public void onConnectionStatus(MessageEvent messageEvent, boolean isConnected) throws Exception
    {
	onConnectionStatus(isConnected);
    }

    public void onConnectionStatus(boolean isConnected) throws Exception
    {
    };

    public void onException(MessageEvent messageEvent, Exception exception) throws Exception
    {
	onException(exception);
    }

    public void onException(Exception exception) throws Exception
    {
    };

    public void onMessageFromFix(MessageEvent messageEvent, Message message) throws Exception
    {
	onMessageFromFix(message);
    }

    public void onMessageFromFix(Message message) throws Exception
    {
    };

    public void onReset(MessageEvent messageEvent) throws Exception
    {
	onReset();
    }

    public void onReset() throws Exception
    {
    };

    /**
     * Process incoming messages from either FIX or internal applications
     * 
     * @param eo
     *            the details of the event
     * @throws Exception
     *             if error in processing
     */
    public void onEvent(CSEventObject eo) throws Exception
    {
	MessageEvent messageEvent = (MessageEvent) eo;
	IMessage eventMessage = messageEvent.getMessage();

	addMessageHistory(eventMessage);

	if (eventMessage instanceof Message)
	{
	    Message message = (Message) eventMessage;

	    // Unlike the listener-only base, a message not from FIX is handled here rather than logged
	    // as a warning.
	    if (isMessageFromFix(eventMessage))
	    {
		onMessageFromFix(messageEvent, message);
	    }
	    else
	    {
		onMessageToFix(messageEvent, message);
	    }
	}
	else if (eventMessage instanceof ExceptionMessage)
	{
	    ExceptionMessage exceptionMessage = (ExceptionMessage) eventMessage;

	    onException(messageEvent, exceptionMessage.getException());
	}
	else if (eventMessage instanceof ConnectionStatusMessage)
	{
	    ConnectionStatusMessage connectionStatusMessage = (ConnectionStatusMessage) eventMessage;

	    onConnectionStatus(messageEvent, connectionStatusMessage.isConnected());
	}
	else if (eventMessage instanceof ResetMessage)
	{
	    onReset(messageEvent);
	}
	else
	{
	    logger.error("Bug: Unexpected IMessage type: " + eventMessage, null);
	}

	// A handler that throws skips this step, since forwarding runs after dispatch.
	if (isAutoForwarding())
	{
	    forwardEvent(messageEvent);
	}
    }

    /**
     * Wraps a missing class in NoClassDefFoundError, an unchecked error, so the call can sit in
     * the static field initializer without a try block.
     */
    static Class loadClass(String name)
    {
	try
	{
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e)
	{
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
