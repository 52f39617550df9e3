/*
 * Exercises SmartMessageFactory in four ways: splitting a list status message into per-order
 * reject messages, stripping header tags from a message, turning an order into a list element, and
 * building a 4.4 quote request reject. setUp gives each test a fresh factory, so no test sees
 * state left by another. The list status test grows a single message step by step. At each
 * incomplete stage it expects a MessageException, and once the message is complete it checks every
 * reject produced.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.exception.MessageException;

import junit.framework.TestCase;

/**
 * Tests the <code>SmartMessageFactory</code> class
 * 
 * @see com.melnebex.fix
 */
public class SmartMessageFactoryTestCase extends TestCase
{
	/**
	 * Declared as the interface type, assigned in setUp and cleared in tearDown.
	 * testCreateQuoteRequestRejectCopiesSymbols uses its own concrete instance instead.
	 */
	ISmartMessageFactory smartMessageFactory;

	/**
	 * Method setUp.
	 */
	public void setUp()
	{
		smartMessageFactory = new SmartMessageFactory();
	}

	/**
	 * Method tearDown.
	 */
	public void tearDown()
	{
		smartMessageFactory = null;
	}

	/**
	 * Method testCreateOrderRejectFromListStatus.
	 */
	public void testCreateOrderRejectFromListStatus()
	{
		// An empty list status message has nothing to split, so the factory must throw
		// MessageException.
		ListStatusMessage listStatusMessage = new ListStatusMessage();
		try
		{
			smartMessageFactory.createOrderRejectsFromListStatus(listStatusMessage);
			fail();
		}
		catch (MessageException me)
		{
			//expected behaviour
		}

		// Tag 66 alone is still not enough to split. Its value "testMessage" later becomes the
		// prefix of each reject's tag 17.
		listStatusMessage.setValue(66, "testMessage");

		try
		{
			smartMessageFactory.createOrderRejectsFromListStatus(listStatusMessage);
			fail();
		}
		catch (MessageException me)
		{
			//expected behaviour			
		}

		// List-level tags are now set, and 68 and 73 both claim 3 entries. No per-order entries
		// exist yet, so the call below must still throw.
		listStatusMessage.setValue(429, "1");
		listStatusMessage.setValue(82, "1");
		listStatusMessage.setValue(83, "1");
		listStatusMessage.setValue(431, "7");
		listStatusMessage.setValue(444, "Stale orders");
		listStatusMessage.setValue(68, "3");
		listStatusMessage.setValue(73, "3");

		try
		{
			smartMessageFactory.createOrderRejectsFromListStatus(listStatusMessage);
			fail();
		}
		catch (MessageException me)
		{
			//expected behaviour			
		}

		// This is the first of three per-order blocks, each starting with tag 11. addField is used
		// rather than setValue so that repeated tags stay as separate entries in order, which is
		// how the factory tells the three orders apart.
		listStatusMessage.addField(
			new Field(
				"11",
				"Order-1"));

		listStatusMessage.addField(
			new Field(
				"39",
				"8"));

		listStatusMessage.addField(
			new Field(
				"103",
				"8"));

		listStatusMessage.addField(
			new Field(
				"14",
				"0"));

		listStatusMessage.addField(
			new Field(
				"6",
				"0"));

		listStatusMessage.addField(
			new Field(
				"84",
				"0"));

		listStatusMessage.addField(
			new Field(
				"151",
				"0"));

		listStatusMessage.addField(
			new Field(
				"58",
				"Stale orders"));

		// The second block repeats the same tags with Order-2.
		listStatusMessage.addField(
			new Field(
				"11",
				"Order-2"));

		listStatusMessage.addField(
			new Field(
				"39",
				"8"));

		listStatusMessage.addField(
			new Field(
				"103",
				"8"));

		listStatusMessage.addField(
			new Field(
				"14",
				"0"));

		listStatusMessage.addField(
			new Field(
				"6",
				"0"));

		listStatusMessage.addField(
			new Field(
				"84",
				"0"));

		listStatusMessage.addField(
			new Field(
				"151",
				"0"));

		listStatusMessage.addField(
			new Field(
				"58",
				"Stale orders"));

		// The third block makes the entry count match the 3 set in tags 68 and 73.
		listStatusMessage.addField(
			new Field(
				"11",
				"Order-3"));

		listStatusMessage.addField(
			new Field(
				"39",
				"8"));

		listStatusMessage.addField(
			new Field(
				"103",
				"8"));

		listStatusMessage.addField(
			new Field(
				"14",
				"0"));

		listStatusMessage.addField(
			new Field(
				"6",
				"0"));

		listStatusMessage.addField(
			new Field(
				"84",
				"0"));

		listStatusMessage.addField(
			new Field(
				"151",
				"0"));

		listStatusMessage.addField(
			new Field(
				"58",
				"Stale orders"));

		// Any exception here is only printed. The assertions below then decide whether the test
		// passes.
		Message[] rejectMessageArray = null;
		try
		{
			rejectMessageArray = smartMessageFactory.createOrderRejectsFromListStatus(listStatusMessage);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// One reject is produced per block, in block order: three blocks give three messages.
		assertEquals(3, rejectMessageArray.length);

		// Each reject is type "8" with tag 37 set to "NONE". Tag 17 is tag 66 plus
		// "-reject-order-" plus the 1-based block index, e.g. "testMessage" and block 1 give
		// "testMessage-reject-order-1". Tags 11, 14, 151 and 6 come from the block, and tag 150 is
		// "8".
		assertEquals("8", rejectMessageArray[0].getMsgType());
		assertEquals("NONE", rejectMessageArray[0].getValue(37));
		assertEquals("testMessage-reject-order-1", rejectMessageArray[0].getValue(17));
		assertEquals("Order-1", rejectMessageArray[0].getValue(11));
		assertEquals("8", rejectMessageArray[0].getValue(150));
		assertEquals("0", rejectMessageArray[0].getValue(14));
		assertEquals("0", rejectMessageArray[0].getValue(151));
		assertEquals("0", rejectMessageArray[0].getValue(6));

		assertEquals("8", rejectMessageArray[1].getMsgType());
		assertEquals("NONE", rejectMessageArray[1].getValue(37));
		assertEquals("testMessage-reject-order-2", rejectMessageArray[1].getValue(17));
		assertEquals("Order-2", rejectMessageArray[1].getValue(11));
		assertEquals("8", rejectMessageArray[1].getValue(150));
		assertEquals("0", rejectMessageArray[1].getValue(14));
		assertEquals("0", rejectMessageArray[1].getValue(151));
		assertEquals("0", rejectMessageArray[1].getValue(6));

		assertEquals("8", rejectMessageArray[2].getMsgType());
		assertEquals("NONE", rejectMessageArray[2].getValue(37));
		assertEquals("testMessage-reject-order-3", rejectMessageArray[2].getValue(17));
		assertEquals("Order-3", rejectMessageArray[2].getValue(11));
		assertEquals("8", rejectMessageArray[2].getValue(150));
		assertEquals("0", rejectMessageArray[2].getValue(14));
		assertEquals("0", rejectMessageArray[2].getValue(151));
		assertEquals("0", rejectMessageArray[2].getValue(6));

		// With 68 and 73 lowered to 1 while three blocks remain, the counts disagree and a
		// MessageException is expected again.
		listStatusMessage.setValue(68, "1");
		listStatusMessage.setValue(73, "1");
		try
		{
			smartMessageFactory.createOrderRejectsFromListStatus(listStatusMessage);
			fail();
		}
		catch (MessageException me)
		{
			//expected behaviour			
		}
	}

	/**
	 * Method testRemoveHeaderFieldsFromMessage.
	 */
	public void testRemoveHeaderFieldsFromMessage()
	{
		// The order is given header tags 8, 34, 9, 49 and 56, and every one of them must read null
		// on the returned message.
		Message in = new SingleOrderMessage("2","1","TestMessage", "XYZ", "3");
		in.setField(8, "FIX 4.4");
		in.setField(34, "1");
		in.setField(9, "100");
		in.setField(49, "ABC");
		in.setField(56, "XYZ");

		Message out = smartMessageFactory.removeHeaderFields(in);

		assertEquals(null, out.getValue(8));
		assertEquals(null, out.getValue(34));
		assertEquals(null, out.getValue(9));
		assertEquals(null, out.getValue(49));
		assertEquals(null, out.getValue(56));
	}

	/**
	 * Method testCreateOrderListElementFromOrder.
	 */
	public void testCreateOrderListElementFromOrder()
	{
		// This uses the same header-laden order as the previous test.
		Message in = new SingleOrderMessage("2","1","TestMessage", "XYZ", "3");
		in.setField(8, "FIX 4.4");
		in.setField(34, "1");
		in.setField(9, "100");
		in.setField(49, "ABC");
		in.setField(56, "XYZ");

		// Besides the header tags, a list element must also lack tags 35, 160 and 401. Position 0
		// is passed as the element index.
		Message out = smartMessageFactory.createOrderListElement(0, in);

		assertEquals(null, out.getValue(35));
		assertEquals(null, out.getValue(160));
		assertEquals(null, out.getValue(401));
		assertEquals(null, out.getValue(8));
		assertEquals(null, out.getValue(34));
		assertEquals(null, out.getValue(9));
		assertEquals(null, out.getValue(49));
		assertEquals(null, out.getValue(56));
	}

	/**
	 * A FIX 4.4 Quote Request Reject repeats each Symbol of the request's NoRelatedSym group.
	 */
	public void testCreateQuoteRequestRejectCopiesSymbols()
	{
		// The factory is built for "4.4", and the request is created through it as type "R", with
		// tag 146 set to 2 and two tag-55 entries added.
		SmartMessageFactory factory = new SmartMessageFactory("4.4");
		Message request = factory.createMessage("R");
		request.setField(131, "QR1");
		request.setField(146, "2");
		request.addField(new Field(55, "IBM"));
		request.addField(new Field(55, "MSFT"));

		// The two strings give the reject reason and its text.
		Message reject = factory.createQuoteRequestReject(request, "1", "No quotes");

		assertEquals("QR1", reject.getValue(131));
		assertEquals("2", reject.getValue(146));
		// Both tag-55 entries are carried over in request order. Index 2 reads null because only
		// indexes 0 and 1 exist.
		assertEquals(2, reject.getFields(55).length);
		assertEquals("IBM", reject.getValue(55, 0));
		assertEquals("MSFT", reject.getValue(55, 1));
		assertEquals(null, reject.getValue(55, 2));
	}

}
