/*
 * Classifies an ORC order reply into one of fourteen integer states and maps each state to a
 * display name. determineOrderState reads the nested "order" dictionary (kind, request,
 * conditional flag, volume) and the reply's own active, deleted, onmarket and volume_filled flags,
 * then picks a state through a fixed chain of checks. getOrderStateString turns a state into text
 * by list index, so the constants and the list entries must stay in the same order.
 */
package com.melnebex.orc;

import com.melnebex.orc.message.OrcDictionary;
import com.melnebex.util.data.BadDataException;
import com.melnebex.util.data.MissingDataException;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Contains all order states for ORC orders and some useful utility
 * methods for them.
 */
public class OrcOrderStates {

	/**
	 * Default for a missing volume_filled, so an order with no fill reported counts as fully
	 * traded only when its volume is zero or less.
	 */
	private static final BigDecimal ZERO = new BigDecimal("0");

	/**
	 * ORDER STATES
	 */
	public static final int ORDER_STATE_OrderRequest = 0;
	public static final int ORDER_STATE_ClosedParentOrder = 1;
	public static final int ORDER_STATE_DeletedParentOrder = 2;
	public static final int ORDER_STATE_InactiveParentOrder = 3;
	public static final int ORDER_STATE_ParentOrder = 4;
	public static final int ORDER_STATE_MonitorOrder = 5;
	public static final int ORDER_STATE_DeletedMonitorOrder = 6;
	public static final int ORDER_STATE_InactiveMonitorOrder = 7;
	public static final int ORDER_STATE_ClosedOrder = 8;
	public static final int ORDER_STATE_DeletedOrder = 9;
	public static final int ORDER_STATE_ExchangeOrder = 10;
	public static final int ORDER_STATE_OfflineOrder = 11;
	public static final int ORDER_STATE_InternalOrder = 12;
	public static final int ORDER_STATE_InactiveOrder = 13;

	/**
	 * Need to update this list whenever one adds a new state above, get it
	 * exactly right.
	 */
	private static final ArrayList orderStateIntToString = new ArrayList();
	static {
		// Entries are read by position: the Nth add must match the constant whose value is N, so
		// index 10 gives "Exchange order".
		orderStateIntToString.add("Order request");
		orderStateIntToString.add("Closed parent order");
		orderStateIntToString.add("Deleted parent order");
		orderStateIntToString.add("Inactive parent order");
		orderStateIntToString.add("Parent order");
		orderStateIntToString.add("Monitor order");
		orderStateIntToString.add("Deleted monitor order");
		orderStateIntToString.add("Inactive monitor order");
		orderStateIntToString.add("Closed order");
		orderStateIntToString.add("Deleted order");
		orderStateIntToString.add("Exchange order");
		orderStateIntToString.add("Offline order");
		orderStateIntToString.add("Internal order");
		orderStateIntToString.add("Inactive order");
	}

	private OrcOrderStates() {
	}

	public static final String getOrderStateString(int state) {
		try {
			// ArrayList.get throws for an index that is negative or too large, such as -1 or 14,
			// and that case returns null instead.
			return (String) orderStateIntToString.get(state);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public static final int determineOrderState(OrcDictionary dict)
	throws BadDataException, MissingDataException {
		OrcDictionary quote = dict.getRequiredDictionary("order");
		int orderState;
		boolean conditional = quote.getBooleanValue("conditional", false);
		String orderKind = quote.getStringValue("order_kind", "Normal order");
		String orderRequest = quote.getStringValue("order_request", "None");
		boolean active = dict.getBooleanValue("active", false);
		boolean deleted = dict.getBooleanValue("deleted", false);
		boolean onMarket = dict.getBooleanValue("onmarket", false);
		// An acknowledge request wins over every other field, whatever the order kind or flags.
		if ("Acknowledge".equalsIgnoreCase(orderRequest)) {
			orderState = ORDER_STATE_OrderRequest;
		} else if ("Parent order".equalsIgnoreCase(orderKind)) {
			// For parent orders deleted is checked before active, so a reply with both flags set
			// becomes DeletedParentOrder.
			if (deleted) {
				orderState = ORDER_STATE_DeletedParentOrder;
			} else if (active) {
				orderState = ORDER_STATE_ParentOrder;
			} else {
				BigDecimal quantity_filled = dict.getBigDecimalValue("volume_filled", ZERO);
				// Fully traded when the ordered volume does not exceed the filled volume: volume
				// 1000 with 1000 filled compares as 0, giving ClosedParentOrder, while 999 filled
				// compares as 1, giving InactiveParentOrder.
				boolean fullyTraded = quote.getRequriredBigDecimalValue("volume").compareTo(quantity_filled) <= 0;
				orderState = fullyTraded
								? ORDER_STATE_ClosedParentOrder
								: ORDER_STATE_InactiveParentOrder;
			}
		} else if ("Normal order".equalsIgnoreCase(orderKind)) {
			if (conditional) {
				// For conditional orders active is checked before deleted, so both flags set gives
				// MonitorOrder.
				if (active) {
					orderState = ORDER_STATE_MonitorOrder;
				} else if (deleted) {
					orderState = ORDER_STATE_DeletedMonitorOrder;
				} else
					orderState = ORDER_STATE_InactiveMonitorOrder;
			} else {
				if (deleted) {
					BigDecimal quantity_filled = dict.getBigDecimalValue("volume_filled", ZERO);
					boolean fullyTraded = quote.getRequriredBigDecimalValue("volume").compareTo(quantity_filled) <= 0;
					orderState =
						fullyTraded
						? ORDER_STATE_ClosedOrder
						: ORDER_STATE_DeletedOrder;
				} else if (active) {
					// onmarket only splits active and inactive non-conditional orders; deleted
					// ones ignore it.
					if (onMarket) {
						orderState = ORDER_STATE_ExchangeOrder;
					} else {
						orderState = ORDER_STATE_InternalOrder;
					}
				} else {
					if (onMarket) {
						orderState = ORDER_STATE_OfflineOrder;
					} else {
						orderState = ORDER_STATE_InactiveOrder;
					}
				}
			}
		} else {
			// Any order_kind other than the two recognised values, compared ignoring case, is
			// rejected.
			throw new BadDataException("Unknown order state for order reply - "
				+ dict.toString());
		}
		return orderState;
	}
}
