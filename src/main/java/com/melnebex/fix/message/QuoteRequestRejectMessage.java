/*
 * Builds a quote request reject with type code AG, pairing the request ID in tag 131 with an
 * integer reason in tag 658.
 */
package com.melnebex.fix.message;

public class QuoteRequestRejectMessage extends Message
{

	public QuoteRequestRejectMessage()
	{
		super("AG");
	}

	public QuoteRequestRejectMessage(String quoteReqID, int quoteRequestRejectReason)
	{
		this();
		this.setField("131", quoteReqID);
		this.setField("658", quoteRequestRejectReason);
	}

	
}
