package com.melnebex.fix.event;

import com.melnebex.fix.message.Message;

/**
 * Simple event for vending outbound messages
 */
public class OutMessageSendEvent extends FixMessageEvent {
	private Object sentData;
	
	private static final long serialVersionUID = -3922566020447315544L;

	/**
	 * Ctor
	 * @param eventSource originator of the event
	 * @param message outbound message
	 * @param sentData raw data to be sent
	 */
	public OutMessageSendEvent(Object eventSource, Message message, Object sentData) {
		// Type 7 is the one the router casts back to this class.
		super(eventSource, 7, message);
		this.sentData = sentData;
	}

	/**
	 * clears the sent data held by this event
	 */
	public void clearSentData() {
		// Only the raw data is released; getMessage() still returns the message.
		sentData = null;
	}
	
	public Object getSentData() {
		return sentData;
	}
}
