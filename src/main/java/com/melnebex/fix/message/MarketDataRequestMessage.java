/*
 * Builds a message of type "V"; only the three-argument form fills tags 262, 263 and 264.
 */
package com.melnebex.fix.message;

public class MarketDataRequestMessage extends Message
{
	public MarketDataRequestMessage()
	{
		super ("V");
	}

	public MarketDataRequestMessage(String mdRequestId, String ssBookSiSubReqType, int marketDepth)
	{
		super ("V");

	  // Add defaults
		setField ("262", mdRequestId);
		setField ("263", ssBookSiSubReqType);
		setField ("264", marketDepth);
		// Tags 267 and 146 start at 0.
		setField ("267", 0);
		setField ("146", 0);
	}
}
