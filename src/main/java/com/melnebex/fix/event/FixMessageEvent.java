/*
 * Base event carrying a FIX message under a caller-chosen type; InMessageDecryptedEvent and
 * LoggedOnStatusEvent each fix the type.
 */
package com.melnebex.fix.event;

import com.melnebex.fix.message.Message;
import com.melnebex.util.notification.CSEventObject;

public class FixMessageEvent extends CSEventObject
{
	private Message message;

	private static final long serialVersionUID = -5702063333401129210L;

	public FixMessageEvent(Object source, int type, Message message)
	{
		super(source, type);

		this.message = message;
	}

	public Message getMessage()
	{
		return message;
	}

	public String toString()
	{
		// A null message gives just the time and a trailing space.
		return formatTime() + " " +
			((message != null) ? message.toString(false) : "");
	}
}
