package com.melnebex.fix.processor;

import com.melnebex.fix.message.Message;
import com.melnebex.util.messaging.MessageEvent;

/**
 * IFIXListener implementers are entities that want to be notified when incoming fix events occur
 */
public interface IFIXListener extends IExceptionListener, IFIXMessageProcessor {
	/** 
	 * @param messageEvent the event in which the fix message
	 * was received.
	 * @param fixMessage the incoming fix message.
	 */
	public void onMessageFromFix( MessageEvent messageEvent, Message fixMessage) throws Exception;

	/** 
	 * @param messageEvent the event in which the session
	 * status was changed.
	 * @param isConnected if new session status is connected or disconnected.
	 */
	public void onConnectionStatus(MessageEvent messageEvent, boolean  isConnected) throws Exception;

	/**
	 * @param messageEvent the event in which the reset message
	 * occured.
	 */
	public void onReset( MessageEvent messageEvent) throws Exception;

}
