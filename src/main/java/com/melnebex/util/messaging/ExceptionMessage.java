package com.melnebex.util.messaging;

/**
 * A message that carries an exception to the listeners of a message source.
 */
public class ExceptionMessage extends MessageBase
{
	private Exception exception;

	public ExceptionMessage(Exception exception)
	{
		this.exception = exception;
	}

	public ExceptionMessage(Exception exception, Object routingHint)
	{
		this(exception);
		setRoutingHint(routingHint);
	}

	public Exception getException()
	{
		return exception;
	}

	public String toString()
	{
		return "ExceptionMessage[" + exception + "]";
	}
}
