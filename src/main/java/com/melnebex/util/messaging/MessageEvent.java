package com.melnebex.util.messaging;

import com.melnebex.util.notification.CSEventObject;

/**
 * The event that hands a message from a message source to its listeners.
 */
public class MessageEvent extends CSEventObject
{
	private IMessage message;

	public MessageEvent(Object source, IMessage message)
	{
		super(source, 0);
		this.message = message;
	}

	public IMessage getMessage()
	{
		return message;
	}

	public void setMessage(IMessage message)
	{
		this.message = message;
	}
}
