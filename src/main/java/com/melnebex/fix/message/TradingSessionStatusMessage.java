package com.melnebex.fix.message;

public class TradingSessionStatusMessage extends Message
{
	public TradingSessionStatusMessage()
	{
		super("h");
	}

	/**
	 * Constructor for a Trading Session Status Message with the required 
	 * fields
	 * <p/>
	 * @param sId	Trading session ID
	 * @param tSS	Trading session status ID
	 */
	public TradingSessionStatusMessage(String sId, int tSS)
	{
		// This repeats super("h") rather than calling this(), so both constructors must be kept on
		// the same type.
		super("h");
		
		setField("336", sId);
		setField("340", tSS);
	}
}
