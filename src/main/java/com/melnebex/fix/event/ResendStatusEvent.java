/*
 * Event with the fixed type 8 that reports a resend range and whether the resend has completed.
 */
package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

/**
 * simple resend status event 
 */
public class ResendStatusEvent extends CSEventObject {
	private boolean completed;
	private int beginSeq;
	private int endSeq;
	
	private static final long serialVersionUID = 4975019851289297479L;

	/**
	 * begSeq and EndSeq come back unchanged from getBeginSeq and getEndSeq; no order between them
	 * is checked.
	 */
	public ResendStatusEvent(Object eventSource, boolean completed, int begSeq, int EndSeq) {
		super(eventSource, 8);
		this.completed = completed;
		this.beginSeq = begSeq;
		this.endSeq = EndSeq;
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	public int getBeginSeq() {
		return beginSeq;
	}
	
	public int getEndSeq() {
		return endSeq;
	}
}
