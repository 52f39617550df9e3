package com.melnebex.util.logger;

import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.TriggeringEventEvaluator;

/**
 * Evaluates which messages will be sent by email, e.g. using the SMTPAppender
 */
public class EmailEvaluator
       implements TriggeringEventEvaluator
{
	/**
	 * The prefix that marks messages to be sent by email
	 */
	public static final String EMAIL_STRING = "[EMAIL LOG]";

	/**
	 * Determine whether the logging event should trigger sending
	 * out an email or not.  Only emails marked with the EMAIL_STRING
	 * should be sent out.
	 */
	public boolean isTriggeringEvent(LoggingEvent event)
	{
		// marked emails have strings
		Object obj = event.getMessage();
		// Only a String message can carry the EMAIL_STRING prefix. Any other message object, or a
		// null message, never triggers an email.
		if (obj instanceof String) {
			String message = (String)obj;
			return message.startsWith(EMAIL_STRING);
		}
		return false;
	}
}
