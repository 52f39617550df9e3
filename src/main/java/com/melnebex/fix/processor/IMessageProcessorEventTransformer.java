package com.melnebex.fix.processor;

import com.melnebex.util.messaging.MessageEvent;

/**
 * classes implementing this interface can transform a event from one type to a 
 * specialized commonly used type.
 */
public interface IMessageProcessorEventTransformer
{
	/**
	 * Results are typed as Object, so the produced value is not tied to a particular message
	 * class.
	 */
	public Object toConnectionStatusMessage(MessageEvent event, boolean isConnected);
	
	public Object toExceptionMessage(MessageEvent exceptionEvent, Exception e);
	
	public Object toResetMessage(MessageEvent resetEvent);

}
