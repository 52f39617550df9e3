/*
 * Carries a throwable under the SESSION_EXCEPTION_THROWN type.
 */
package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

public class ExceptionThrownEvent extends CSEventObject
{
	private Throwable exception;

	private static final long serialVersionUID = 5434087394576801675L;

	public ExceptionThrownEvent(Object source, Throwable exception)
	{
		super(source, ICameronFixEvent.SESSION_EXCEPTION_THROWN);

		this.exception = exception;
	}

	public Throwable getException()
	{
		return exception;
	}

	/**
	 * Prints the formatted time followed by the throwable's own text, or null if none was given.
	 */
	public String toString()
	{
		return formatTime() + " " + exception;
	}
}
