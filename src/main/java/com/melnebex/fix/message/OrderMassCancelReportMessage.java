/*
 * Builds an order mass cancel report with type code r, optionally setting order ID, cancel type
 * and cancel response as tags 37, 530 and 531.
 */
package com.melnebex.fix.message;

public class OrderMassCancelReportMessage extends Message
{
	
	public OrderMassCancelReportMessage()
	{
		super("r");
	}


	public OrderMassCancelReportMessage(String orderID, String massCancelType, String massCancelResponse)
	{
		this();
		this.setField("37", orderID);
		this.setField("530", massCancelType);
		this.setField("531", massCancelResponse);
	}
}
