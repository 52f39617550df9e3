/*
 * Builds a FIX order cancel request (type F), identifying the order by its original and new client
 * order IDs and its symbol.
 */
package com.melnebex.fix.message;

public class OrderCancelRequestMessage extends Message {

	public OrderCancelRequestMessage() {
		super("F");
	}

	public OrderCancelRequestMessage(String anOrigClOrdId, String aClOrdId, String aSymbol) {
		super("F");
		setField("41", anOrigClOrdId); // OrigClOrdID
		setField("11", aClOrdId); // ClOrdID
		setField("55", aSymbol); // Symbol
	}
}
