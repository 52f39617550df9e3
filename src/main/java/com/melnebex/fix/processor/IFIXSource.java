package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.exception.RoutingException;
import com.melnebex.fix.message.Message;
import com.melnebex.util.messaging.MessageEvent;

import java.util.Set;

public interface IFIXSource extends IFIXMessageProcessor {
	/**
	 * Sends to all linked listeners. It is the same as calling the two-argument form with a null
	 * connection point.
	 */
	public void fireMessage( Message m) throws Exception;
	/**
	 * @param connectionPoint
	 * @param m
	 */
	public void fireMessage(IConnectionPoint connectionPoint, Message m) throws Exception, RoutingException;
	
	/**
	 * Returns a list of the configured connection 
	 * points anyone is interested in .
	 */
	public Set getConnectionPoints();
	

	/** 
	 * @param messageEvent the event in which the fix message
	 * was sent.
	 * @param fixMessage the Fix Message
	 */
	public void onMessageToFix( MessageEvent messageEvent, Message fixMessage) throws Exception;
 
}
