/*
 * Builds a FIX message of type AC. The four-argument constructor fills the original and new client
 * order IDs, the handling instruction and the order type, then sets TransactTime to the current
 * time.
 */
package com.melnebex.fix.message;

import java.util.Date;

public class MultilegOrderCancelReplaceRequestMessage extends Message {

	public MultilegOrderCancelReplaceRequestMessage() {
		super("AC");
	}

	public MultilegOrderCancelReplaceRequestMessage(String anOrigClOrdId, String aClOrdId, String aHandlInst, String anOrdType) {
		this();
		setField("41", anOrigClOrdId); // OrigClOrdID
		setField("11", aClOrdId); // ClOrdID
		setField("21", aHandlInst); // HandlInst
		setField("40", anOrdType); // OrdType
		setField("60", new Date(), false); // TransactTime
	}
}
