package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

public class InMessageReceivedEvent extends CSEventObject
{
	private Object receivedData;

	private static final long serialVersionUID = -1896121004968141614L;

	public InMessageReceivedEvent(Object source, Object receivedData)
	{
		super(source, ICameronFixEvent.SESSION_IN_MESSAGE_RECEIVED);

		this.receivedData = receivedData;
	}

	public Object getReceivedData()
	{
		return receivedData;
	}
}
