/*
 * Receives events on the side coming from FIX and dispatches them by message type to handlers that
 * subclasses can override. onEvent records each message in history. It then sends FIX messages to
 * onMessageFromFix and routes exception, connection status and reset messages to their handlers.
 * Anything else is logged, including messages headed to FIX. Each two-argument handler drops the
 * event and calls a one-argument version that does nothing, so subclasses override whichever form
 * they need. When auto-forwarding is on, the event then goes on to the linked processors, whatever
 * its type.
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
 * A base class for receiving FIX messages
 */
public class FIXListenerBase extends FIXMessageProcessorBase implements IFIXListener
{
    // cached class reference used to create the logger
    static Class listenerBaseClass;

    /**
     * The class reference is cached in a static field, so the class is loaded by name only while
     * that field is still null. A missing class surfaces as NoClassDefFoundError during class
     * initialization.
     */
    protected static ILogger logger = LoggerManager.getLogger(listenerBaseClass == null ? (listenerBaseClass = loadClass("com.melnebex.fix.processor.FIXListenerBase"))
                                                                                       : listenerBaseClass);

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
     * Process an incoming message from FIX, or an exception, connection status or reset notification
     * 
     * @param eo
     *            the details of the event
     * @throws Exception
     *             if error in processing
     */
    public synchronized void onEvent(CSEventObject eo) throws Exception
    {
	// The cast assumes every event delivered here is a MessageEvent; any other CSEventObject fails
	// with ClassCastException. Because onEvent is synchronized, one instance handles its events
	// one at a time.
	MessageEvent messageEvent = (MessageEvent) eo;
	IMessage eventMessage = messageEvent.getMessage();

	addMessageHistory(eventMessage);

	if (eventMessage instanceof Message)
	{
	    Message message = (Message) eventMessage;

	    if (isMessageFromFix(eventMessage))
	    {
		onMessageFromFix(messageEvent, message);
	    }
	    else
	    {
		logger.error("FIXListenerBase: Warning - This processor does not process messages to FIX (ie not a FIXSource) " + getClass(), null);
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
	    logger.error("FIXListenerBase: Bug - Unexpected IMessage type: " + eventMessage, null);
	}

	// Forwarding runs after dispatch, so a handler that throws stops the event from being
	// forwarded.
	if (isAutoForwarding())
	{
	    forwardEvent(messageEvent);
	}
    }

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
