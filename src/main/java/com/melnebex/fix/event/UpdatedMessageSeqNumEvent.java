/*
 * Event carrying one message sequence number under a type the caller chooses;
 * SessionStatusEventRouter casts events of types 5, 10 and 11 to this class.
 */
package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

/**
 * simple event for updated message sequence number events. 
 */
public class UpdatedMessageSeqNumEvent extends CSEventObject {
	private int msgSeqNum;
	
	private static final long serialVersionUID = 4421495675105044169L;

	public UpdatedMessageSeqNumEvent(Object eventSource, int eventType, int msgSeq) {
		super(eventSource, eventType);
		this.msgSeqNum = msgSeq;
	}
	
	public int getMsgSeqNum() {
		return msgSeqNum;
	}
	
	/**
	 * Returns only the sequence number, so 42 prints as "42".
	 */
	public String toString() {
		return Integer.toString(msgSeqNum); 
	}
}
