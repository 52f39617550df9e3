/*
 * Builds an order mass cancel request with type code q; the full constructor also stamps tag 60
 * with the time of construction.
 */
package com.melnebex.fix.message;

import java.util.Date;

public class OrderMassCancelRequestMessage extends Message
{
	
	public OrderMassCancelRequestMessage()
	{
		super("q");
	}

	public OrderMassCancelRequestMessage(String clOrdID, String massCancelType)
	{
		this();
		this.setField("11", clOrdID);
		this.setField("530", massCancelType);
		this.setDateField("60", new Date(), false);
	}	
}
