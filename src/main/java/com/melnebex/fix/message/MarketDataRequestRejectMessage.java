/*
 * Builds a message of type "Y", optionally carrying the given ID in tag 262.
 */
package com.melnebex.fix.message;

public class MarketDataRequestRejectMessage extends Message
{
	public MarketDataRequestRejectMessage()
	{
		super ("Y");
	}
	public MarketDataRequestRejectMessage(String mdID)
	{
		super ("Y");

	  // Add defaults
		setField("262", mdID);
	}
}
