package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.exception.RoutingException;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.selector.FIXMessageSelector;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ISelectableListenerEntry;
import com.melnebex.util.notification.ISelector;

import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A base class for sending FIX messages
 */
public class FIXSourceBase extends FIXMessageProcessorBase implements IFIXSource
{
    // cached class reference used to create the logger
    static Class sourceBaseClass;

    /**
     * This static logger hides the base class logger, so messages here are logged under
     * FIXSourceBase.
     */
    protected static ILogger logger = LoggerManager.getLogger(sourceBaseClass == null ? (sourceBaseClass = loadClass("com.melnebex.fix.processor.FIXSourceBase"))
                                                                                      : sourceBaseClass);

    /**
     * Fires a message to FIX, forwarding it to all linked listeners.
     * 
     * @param m
     *            the message to send to FIX.
     */
    public void fireMessage(Message m) throws Exception {
     	fireMessage(null, m);
    }

	/**
	 * Fires a message to FIX. If no routing hint is set, one pointing to the opposite side is added. With a null
	 * connection point the message is forwarded to all linked listeners, otherwise only to the listener of that
	 * connection point.
	 * 
	 * @param connectionPoint the target connection point or null
	 * @param m the message to send to FIX.
	 */
	public void fireMessage(IConnectionPoint connectionPoint, Message m)
			throws Exception, RoutingException {
		// An existing routing hint is kept. When none is set, the message is changed in place to
		// target the opposite side.
		if (m.getRoutingHint() == null)
		{
			m.setRoutingHint(new FIXRoutingHint(! isBuySide()));
		}

		MessageEvent outgoingEvent = new MessageEvent(this, m);

		// A null connection point broadcasts the event to every linked listener.
		if (connectionPoint == null)
		{
			forwardEvent(outgoingEvent);
		}
		else
		{
			// Only the first listener whose selector matches the connection point receives the
			// event.
			IFIXSource listener = getListener(connectionPoint);
			if (listener == null)
			{
				// Error code 700 is raised when no linked listener matches the connection point.
				throw new RoutingException(700, "No listener associated with connection point " + connectionPoint);
			}
			listener.onEvent(outgoingEvent);
		}
    }

    /**
     * Returns the connection points of the linked listeners that use a FIX message selector.
     * 
     * @return a set of connection points.
     */
    public Set getConnectionPoints()
    {
		Iterator listeners;
		Set cps = new HashSet();
		// Looks at entries for the side opposite this processor, the same side fireMessage
		// targets.
		listeners = getMessageListenerEntries(!isBuySide()).iterator();
		while (listeners.hasNext())
		{
			ISelectableListenerEntry item = (ISelectableListenerEntry) listeners.next();
			ISelector selector = item.getSelector();
			if (selector != null && selector instanceof FIXMessageSelector)
			{
				FIXMessageSelector fixSelector = (FIXMessageSelector) selector;
				cps.add(fixSelector.getConnectionPoint());
			}
		}

		return cps;
    }

	/**
	 * Find the listener object associated (i.e. registered with) this ConnectionPoint.
	 * 
	 * @param connectionPoint the ConnectionPoint to match
	 * 
	 * @return the corresponding IFIXSource if found, else return null
	 */
	private IFIXSource getListener(IConnectionPoint connectionPoint) {
		IFIXSource foundProcessor = null;
		// get just the linked processors
		Iterator linked = getMessageListenerEntries(!isBuySide()).iterator();
		// The loop stops at the first match that is an IFIXSource. A match of another type is
		// logged and the search goes on.
		boolean match = false;
		while (linked.hasNext() &&! match)
		{
			ISelectableListenerEntry item = (ISelectableListenerEntry) linked.next();
			ISelector selector = item.getSelector();
			if (selector != null && selector instanceof FIXMessageSelector)
			{
				FIXMessageSelector fixSelector = (FIXMessageSelector) selector;
				// connectionPoint must not be null here; equals is called on it.
				match = connectionPoint.equals(fixSelector.getConnectionPoint());
				if (match)
				{
					EventListener listener = item.getListener();
					if (listener instanceof IFIXSource)
					{
						foundProcessor = (IFIXSource) listener;
					}
					else
					{
						logger.error("getListener: Listener is not IFIXSource " + listener);
						match = false;
					}
				}
			}
		}

		return foundProcessor;
	}

    /**
     * Process FIX messages incoming from internal applications (toward FIX).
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

	// The history is updated before any type check, so rejected messages are recorded too.
	addMessageHistory(eventMessage);

	if (eventMessage instanceof Message)
	{
	    Message message = (Message) eventMessage;

	    // Messages coming from FIX are only logged here. They still reach forwardEvent when
	    // auto-forwarding is on.
	    if (isMessageFromFix(eventMessage))
		logger.error("FIXSourceBase: Warning - This processor does not process messages from FIX (ie not a FIXListener) " + getClass(), null);
	    else
	    {
		onMessageToFix(messageEvent, message);
	    }
	}
	else
	{
	    logger.error("FIXSourceBase: Bug - Unexpected IMessage type: " + eventMessage, null);
	}

	// Forwarding happens after handling. An exception from onMessageToFix prevents it.
	if (isAutoForwarding())
	{
	    forwardEvent(messageEvent);
	}
    }

    /**
     * override me
     */
    public void onMessageToFix(MessageEvent messageEvent, Message message) throws Exception
    {
	onMessageToFix(message);
    }

    /**
     * override me
     */
    public void onMessageToFix(Message message) throws Exception
    {
    };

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
