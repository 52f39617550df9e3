/*
 * Builds a quote status request with type code a, optionally setting a symbol and a side as
 * strings.
 */
package com.melnebex.fix.message;

public class QuoteStatusRequestMessage extends Message
{
	
	public QuoteStatusRequestMessage()
	{
		super("a");
	}

	public QuoteStatusRequestMessage(String symbol, String side)
	{
		super("a");
		this.setField("55", symbol);
		this.setField("54", side);
	}	
}
