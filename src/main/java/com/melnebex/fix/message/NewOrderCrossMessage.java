/*
 * Builds a FIX new order cross message (type s). The full constructor sets the cross ID, the
 * integer cross type and prioritization, the symbol, the handling instruction and the order type,
 * and sets TransactTime to the moment of construction.
 */
package com.melnebex.fix.message;

import java.util.Date;

public class NewOrderCrossMessage extends Message {

	public NewOrderCrossMessage() {
		super("s");
	}

	public NewOrderCrossMessage(String aCrossId, int aCrossType, int aCrossPrioritization, String aSymbol, String aHandlInst, String anOrdType) {
		this();
		setField("548", aCrossId); // CrossID
		setField("549", aCrossType); // CrossType
		setField("550", aCrossPrioritization); // CrossPrioritization
		setField("55", aSymbol); // Symbol
		setField("21", aHandlInst); // HandlInst
		setField("40", anOrdType); // OrdType
		setField("60", new Date(), false); // TransactTime
	}
}
