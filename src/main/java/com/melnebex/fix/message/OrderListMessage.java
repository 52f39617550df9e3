/*
 * Builds a FIX order list (type E) on top of ListMessage. The base class holds the elements, and
 * updateNoElements keeps the count fields and each element's sequence number in step with them.
 */
package com.melnebex.fix.message;

import java.util.Iterator;

public class OrderListMessage extends ListMessage {

	public OrderListMessage() {
		super("E");
		updateNoElements();
	}

	/**
	 * Takes the counts as given instead of deriving them from the element list.
	 */
	public OrderListMessage(String aListId, int aBidType, int aTotNoOrders, int aNoOrders) {
		super("E");
		setField("66", aListId); // ListID
		setField("394", aBidType); // BidType
		setField("68", aTotNoOrders); // TotNoOrders
		setField("73", aNoOrders); // NoOrders
	}

	/**
	 * Sets TotNoOrders and NoOrders to the element count, then numbers tag 67 fields 1, 2, 3 in
	 * field order. With 3 elements and 4 such fields, the loop stops after 3, so the fourth keeps
	 * its old value.
	 */
	protected void updateNoElements() {
		int number = elementList.size();
		setField("68", number);
		setField("73", number);
		// update all of the ListSeqNo (67) fields.
		int listElementIndex = 1;
		for (Iterator iter = getFieldObjects().iterator(); iter.hasNext() && listElementIndex <= elementList.size();) {
			Field field = (Field) iter.next();
			if (field.getTag().equals("67")) {
				field.setFieldValue(listElementIndex);
				listElementIndex++;
			}
		}
	}

	/**
	 * The factory builds the element's list fields, given its position in the list.
	 */
	protected Message createElementFieldsForList(int index, Message element, ISmartMessageFactory factory) {
		return factory.createOrderListElement(index, element);
	}
}
