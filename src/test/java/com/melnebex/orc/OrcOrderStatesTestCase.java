/*
 * Walks determineOrderState through the normal non-conditional branch by changing one reply
 * dictionary step by step, so each assertion depends on the flags left by the earlier ones. No
 * order_kind or conditional flag is set, so the defaults choose that branch every time.
 */
package com.melnebex.orc;

import com.melnebex.orc.message.OrcDictionary;
import com.melnebex.util.data.BadDataException;
import com.melnebex.util.data.MissingDataException;

import junit.framework.TestCase;

/**
 * Testing <code>OrcOrderStates</code>.
 */
public class OrcOrderStatesTestCase
	extends TestCase {

	/**
	 * Used as both the ordered volume and the fill, so the first case sits exactly on the fully
	 * traded boundary.
	 */
	static final int ORDERQTY = 1000;

	/**
	 * Tests the static function <code>determineOrderState</code>.
	 */
	public void testDetermineOrderState()
		throws BadDataException, MissingDataException {
		OrcDictionary dict;
		dict = new OrcDictionary();
		dict.set("deleted", true);
		dict.set("active", false);
		dict.set("onmarket", false);
		dict.set("volume_filled", ORDERQTY);
		OrcDictionary order_details = dict.newDict("order");
		order_details.set("volume", ORDERQTY);
		assertEquals(OrcOrderStates.ORDER_STATE_ClosedOrder, OrcOrderStates.determineOrderState(dict));
		// One unit short: 1000 compared with 999 is greater, so the deleted order is no longer
		// closed.
		dict.set("volume_filled", ORDERQTY-1);
		assertEquals(OrcOrderStates.ORDER_STATE_DeletedOrder, OrcOrderStates.determineOrderState(dict));
		// volume_filled stays at 999 from here on, but it is not read once deleted is false.
		dict.set("deleted", false);
		dict.set("active", true);
		dict.set("onmarket", true);
		assertEquals(OrcOrderStates.ORDER_STATE_ExchangeOrder, OrcOrderStates.determineOrderState(dict));
		dict.set("active", false);
		dict.set("onmarket", true);
		assertEquals(OrcOrderStates.ORDER_STATE_OfflineOrder, OrcOrderStates.determineOrderState(dict));
		dict.set("active", true);
		dict.set("onmarket", false);
		assertEquals(OrcOrderStates.ORDER_STATE_InternalOrder, OrcOrderStates.determineOrderState(dict));
		dict.set("active", false);
		dict.set("onmarket", false);
		assertEquals(OrcOrderStates.ORDER_STATE_InactiveOrder, OrcOrderStates.determineOrderState(dict));
	}

}
