/*
 * Builds an order status request with type code H, optionally setting client order ID, symbol and
 * side, all as strings.
 */
package com.melnebex.fix.message;

public class OrderStatusRequestMessage extends Message
{
	
	public OrderStatusRequestMessage()
	{
		super("H");
	}

	public OrderStatusRequestMessage(String clOrderID, String symbol, String side)
	{
		super("H");
		this.setField("11", clOrderID);
		this.setField("55", symbol);
		this.setField("54", side);
	}	
}
