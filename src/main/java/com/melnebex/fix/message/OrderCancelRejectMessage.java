/*
 * Builds a FIX order cancel reject (type 9), filling the order ID, the client and original client
 * order IDs, and the order status.
 */
package com.melnebex.fix.message;

public class OrderCancelRejectMessage extends Message {

	public OrderCancelRejectMessage() {
		super("9");
	}

	public OrderCancelRejectMessage(String anOrderId, String aClOrdId, String anOrigClOrdId, String anOrdStatus) {
		super("9");
		setField("37", anOrderId); // OrderID
		setField("41", anOrigClOrdId); // OrigClOrdID
		setField("11", aClOrdId); // ClOrdID
		setField("39", anOrdStatus); // OrdStatus
	}
}
