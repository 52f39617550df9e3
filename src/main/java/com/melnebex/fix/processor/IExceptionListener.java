package com.melnebex.fix.processor;

import com.melnebex.util.messaging.MessageEvent;

/**
 * A listener for an exception event.
 */
public interface IExceptionListener {
	/**
	 * @param messageEvent the event in which the exception
	 * occured.
	 * @param e the exception
	 */
	public void onException( MessageEvent messageEvent, Exception e) throws Exception;
}
