/*
 * Builds a quote request with type code R, optionally setting a request ID in tag 131 and a
 * symbol.
 */
package com.melnebex.fix.message;

public class QuoteRequestMessage extends Message
{
	
	public QuoteRequestMessage()
	{
		super("R");
	}

	public QuoteRequestMessage(String quoteReqID, String symbol)
	{
		super("R");
		this.setField("131", quoteReqID);
		this.setField("55", symbol);
	}	
}
