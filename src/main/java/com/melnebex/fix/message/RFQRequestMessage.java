/*
 * Builds a message with type code AH, optionally setting the request ID in tag 644.
 */
package com.melnebex.fix.message;

public class RFQRequestMessage extends Message
{
	public RFQRequestMessage()
	{
		super("AH");
	}


	public RFQRequestMessage(String rfqReqID)
	{
		this();
		this.setField("644", rfqReqID);
	}

}
