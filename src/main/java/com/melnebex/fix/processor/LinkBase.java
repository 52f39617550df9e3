/*
 * Forwards FIX messages received on a link to the listeners after rewriting them. Logon and Logout
 * messages are dropped. Every other FIX Message is cloned and may get a hop entry. When
 * DeliverToCompID is present, the copy is re-addressed so the original sender becomes the
 * on-behalf-of party and the deliver-to party becomes the target. The switches are read from
 * component attributes in openComponent, so non-default settings only apply to events after it
 * runs. The rewritten copy is passed on through the superclass onEvent.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.message.Field;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.CSEventObject;

public class LinkBase
	extends FIXSourceListenerBase
	implements ILink
{
	/**
	 * Parameter specifies that OnBehalfOfSendingTime should be set from the
	 * sending time when a message is re-routed.
	 */
	public static final String USE_ON_BEHALF_OF_SENDING_TIME_KEY =
		"useOnBehalfOfSendingTime";

	/**
	 * Parameter specifies that hop fields (HopCompID, HopSendingTime and
	 * HopRefSeqNum) should be set in the messages being forwarded.
	 */
	public static final String USE_HOP_FIELDS_KEY = "useHopFields";

	/**
	 * Parameter specifies that if the message contains a delivery to location,
	 * then the target link should be re-aimed.
	 */
	public static final String USE_DELIVER_TO_ROUTING_KEY =
		"useDeliverToRouting";

	private IConnectionPoint[][] groups = null;
	private boolean directed = false;
	private boolean useOnBehalfOfSendingTime = false;
	private boolean useHopFields = false;
	/**
	 * Defaults to true, unlike the other switches, so deliver-to re-addressing happens unless an
	 * attribute turns it off.
	 */
	private boolean useDeliverToRouting = true;

	private static ILogger logger =
		LoggerManager.getLogger(LinkBase.class);

	public LinkBase()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("<init>() called");
		}
	}

	public IConnectionPoint[][] getGroups()
	{
		return groups;
	}

	public boolean isDirected()
	{
		return directed;
	}

	public void setGroups(IConnectionPoint[][] value)
	{
		groups = value;
	}

	public void onEvent(CSEventObject event)
		throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("onEvent(" + event + ") called");
		}
		boolean routeMessage = true;
		Message routedMessage = null;
		IMessage message = ((MessageEvent) event).getMessage();

		if (message instanceof Message)
		{
			Message fixMessage = (Message) message;
			String type = fixMessage.getMsgType();

			// UNLESS THE MESSAGE IS A LOGON OR LOGOUT
			if (type != null)
			{
				// Tag 35 values A (Logon) and 5 (Logout) are session-level messages and are not
				// forwarded; a message with a null type is still routed.
				if ((type.equals("A")) || (type.equals("5")))
				{
					routeMessage = false;
				}
			}
			if (routeMessage)
			{
				// Field changes are made on the clone. Anything that is not a FIX Message leaves
				// routedMessage null, so no event is forwarded.
				routedMessage = (Message) fixMessage.clone();
				routedMessage.setField(8, "0");

				if (useHopFields)
				{
					// Runs before deliver-to rewriting, so the hop records the incoming
					// SenderCompID (49), SendingTime (52) and MsgSeqNum (34).
					addHop(routedMessage);
				}
				if (useDeliverToRouting)
				{
					String deliverTo =
						routedMessage.getStringFieldValue(128);

					if (deliverTo != null)
					{
						// Each assign gives the first tag the value of the second tag, so the
						// order matters. Tags 49, 50 and 142 are copied into the OnBehalfOf tags
						// before they are overwritten from the target tags. The target tags are in
						// turn copied before they take the DeliverTo values. Example: 49=A, 56=B,
						// 128=C becomes 115=A, 49=B, 56=C.
						routedMessage.assign(115, 49);
						routedMessage.assign(116, 50);

						// on behalf of/deliver to
						routedMessage.assign(144, 142);
						
						// optional on behalf of sending time
						if ( useOnBehalfOfSendingTime )
						{
							routedMessage.assign(370,52);
						}

						routedMessage.assign(49, 56);
						routedMessage.assign(50, 57);
						routedMessage.assign(142, 143);

						routedMessage.assign(56, 128);
						routedMessage.assign(57, 129);
						routedMessage.assign(143, 145);
						
						// remove these tags
						routedMessage.assign(128, -1);
						routedMessage.assign(129, -1);
						routedMessage.assign(145, -1);
					}
				}
			}
		}
		if (routeMessage && (routedMessage != null))
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Routed Message " + routedMessage.toString(false));
			}
			super.onEvent(new MessageEvent(event.getSource(), routedMessage));
		}
	}

	private void addHop(Message message)
		throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("addHop(" + message + ") called");
		}
		int hopNumber = 0;

		// NoHops (627) starts at 0 when it is absent. With 627=2 it becomes 3, and one more
		// HopCompID, HopSendingTime and HopRefSeqNum set is appended.
		if (message.hasField(627))
		{
			hopNumber = message.getIntegerFieldValue(627);
		}
		String senderCompID = message.getStringFieldValue(49);
		String sendingTimeValue = message.getStringFieldValue(52);
		String sequenceNumberValue = message.getStringFieldValue(34);

		message.setField(627, hopNumber + 1); // Hop Count
		message.addField(new Field(628, senderCompID)); // Hop CompID
		message.addField(new Field(629, sendingTimeValue)); // Hop Sending Time
		message.addField(new Field(630, sequenceNumberValue)); // Hop RefSeqNum
	}

	public boolean openComponent()
		throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("openComponent() called");
		}
		String value = (String) getAttribute("directed");
		if (value != null)
		{
			// Boolean parsing gives true only for "true" in any letter case and false for any
			// other text. An absent attribute keeps the field's default.
			directed = new Boolean(value).booleanValue();
		}
		value = (String) getAttribute(USE_ON_BEHALF_OF_SENDING_TIME_KEY);
		if (value != null)
		{
			useOnBehalfOfSendingTime = new Boolean(value).booleanValue();
		}
		value = (String) getAttribute(USE_HOP_FIELDS_KEY);
		if (value != null)
		{
			useHopFields = new Boolean(value).booleanValue();
		}
		value = (String) getAttribute(USE_DELIVER_TO_ROUTING_KEY);
		if (value != null)
		{
			useDeliverToRouting = new Boolean(value).booleanValue();
		}
		return super.openComponent();
	}
}
