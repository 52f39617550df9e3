/*
 * Builds a quote status report with type code AI, optionally setting a quote ID and a symbol.
 */
package com.melnebex.fix.message;

public class QuoteStatusReportMessage extends Message
{
	
	public QuoteStatusReportMessage()
	{
		super("AI");
	}

	public QuoteStatusReportMessage(String quoteId, String symbol)
	{
		this();
		this.setField("117", quoteId);
		this.setField("55", symbol);
	}
	
}
