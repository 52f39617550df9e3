package com.melnebex.fix.processor.breakout;

import com.melnebex.fix.message.Message;

/**
 * Interface for loggers attached to the break-out box.
 */
public interface IBreakOutLogger
{

	/**
	 * Invoked when a message is broken out.
	 */
	public void onBreakOut( BrokenOutMessageData data );

	/**
	 * Invoked when a message is broken in and accepted.
	 */
	public void onBreakIn( BrokenOutMessageData data, String user, String comment );

	/**
	 * Invoked when a message is broken in and rejected.
	 */
	public void onBreakInReject( BrokenOutMessageData data, String user, String comment );

	/**
	 * Invoked when a message is canceled.
	 */
	public void onCancel( BrokenOutMessageData data, Message originatorMsg );

	/**
	 * Invoked at the end of day.
	 */
	public void onEOD( BrokenOutMessageData data );

}
