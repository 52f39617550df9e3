/*
 * Builds a FIX multileg new order (type AB), setting the client order ID, handling instruction,
 * order type and a TransactTime of the current time.
 */
package com.melnebex.fix.message;

import java.util.Date;

public class NewOrderMultilegMessage extends Message {

	public NewOrderMultilegMessage() {
		super("AB");
	}

	public NewOrderMultilegMessage(String aClOrdId, String aHandlInst, String anOrdType) {
		this();
		setField("11", aClOrdId); // ClOrdID
		setField("21", aHandlInst); // HandlInst
		setField("40", anOrdType); // OrdType
		setField("60", new Date(), false); // TransactTime
	}
}
