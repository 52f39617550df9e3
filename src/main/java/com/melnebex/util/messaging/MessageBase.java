package com.melnebex.util.messaging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain message with a history and a routing hint.
 */
public class MessageBase implements IMessage, Serializable
{
	private List history = new ArrayList();
	private Object routingHint = null;

	public MessageBase()
	{
	}

	public List getHistory()
	{
		return history;
	}

	public Object getRoutingHint()
	{
		return routingHint;
	}

	public void setRoutingHint(Object routingHint)
	{
		this.routingHint = routingHint;
	}
}
