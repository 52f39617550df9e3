package com.melnebex.fix.processor.breakout;

import java.io.Serializable;

/**
 * Represents a reason for breaking out a message
 * 
 */
public interface IBreakOutReason extends Serializable
{
	// can be related to the message itself
	public static final int	MESSAGE_IS_RELATED_CODE	= 0;
	// the default code when unspecificied
	public static final int	DEFAULT_CODE			= 1;

	/**
	 * Returns back the reason code of this object.
	 */
	public int getCode();

	/**
	 * Returns back the reason returned.
	 * 
	 * An example is "Filled Qty below limit."
	 * 
	 * @return A string representation of the reason.
	 */
	public String getReason();

	/**
	 * Returns back the source of this object. (optional) - May return null. DO NOT
	 * ASSUME serializability.
	 * 
	 * For example the source is a processor which returned the break out.
	 */
	public Object getSource();

}
