/*
 * Builds a message of type "W"; the one-argument form stores the symbol in tag 55.
 */
package com.melnebex.fix.message;

public class MarketDataSnapshotMessage extends Message
{
	public MarketDataSnapshotMessage()
	{
		super ("W");
	}

	public MarketDataSnapshotMessage(String symbolId)
	{
		super ("W");

	  // Add defaults
		setField ("55", symbolId);
		setField ("268", 0);
	}
}
