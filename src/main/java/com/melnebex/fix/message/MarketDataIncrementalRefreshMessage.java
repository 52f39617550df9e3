/*
 * Builds a message of type "X" whose tag 268 starts at 0.
 */
package com.melnebex.fix.message;

public class MarketDataIncrementalRefreshMessage extends Message
{
	public MarketDataIncrementalRefreshMessage()
	{
		super ("X");

	  // Add defaults
		setField ("268", 0);
	}
}
