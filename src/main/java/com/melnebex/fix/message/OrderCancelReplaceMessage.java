/*
 * Builds a FIX order cancel/replace request (type G). The full constructor sets the original and
 * new client order IDs, handling instruction, symbol, side and order type; it sets no transaction
 * time.
 */
package com.melnebex.fix.message;

public class OrderCancelReplaceMessage extends Message {

	public OrderCancelReplaceMessage() {
		super("G");
	}

	public OrderCancelReplaceMessage(String anOrigClOrdId, String aClOrdId, String aHandlInst, String aSymbol, String aSide, String anOrdType) {
		super("G");
		setField("41", anOrigClOrdId); // OrigClOrdID
		setField("11", aClOrdId); // ClOrdID
		setField("21", aHandlInst); // HandlInst
		setField("55", aSymbol); // Symbol
		setField("54", aSide); // Side
		setField("40", anOrdType); // OrdType
	}
}
