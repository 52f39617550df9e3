/*
 * Builds an order mass status request with type code AF; the full constructor sets a string
 * request ID and an integer request type.
 */
package com.melnebex.fix.message;

public class OrderMassStatusRequestMessage extends Message
{
	public OrderMassStatusRequestMessage()
	{
		super("AF");
	}


	public OrderMassStatusRequestMessage(String massStatusReqID, int massStatusReqType)
	{
		this();
		this.setField("584", massStatusReqID);
		this.setField("585", massStatusReqType);
	}
}
