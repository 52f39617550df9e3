package com.melnebex.fix.message;

public class TradingSessionStatusRequestMessage extends Message
{
	public TradingSessionStatusRequestMessage()
	{
		super("g");
	}

	/**
	 * Constructor for a Trading Session Status Request Message with the
	 * required fields
	 * <p/>
	 * @param requestId	Trading session status request ID
	 * @param subReqType Subscription request type ID
	 */
	public TradingSessionStatusRequestMessage(String requestId, String subReqType)
	{
		// This calls super("g") directly, as the no-argument constructor does. Change both
		// together if the type changes.
		super("g");
		
		setField("335", requestId);
		setField("263", subReqType);		
	}
}
