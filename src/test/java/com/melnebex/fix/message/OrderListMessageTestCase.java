package com.melnebex.fix.message;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.TestCase;

/**
 * Tests OrderListMessage, which keeps orders as repeating groups inside one MsgType E message and
 * must keep NoOrders (73) and TotNoOrders (68) equal to the list size.
 */
public class OrderListMessageTestCase extends TestCase
{
	private ILogger logger = LoggerManager.getLogger(MessageFieldsTestCase.class);
	private ISmartMessageFactory messageFactory;
	/**
	 * Eleven fixtures: testAddAll expects a count of "11", and testRemoveAll depends on indices 0
	 * to 6, so resizing or reordering the array changes expected values.
	 */
	private final Message[] testOrders = new Message[11];

	
	/**
	 * Fixtures are built in the constructor; JUnit 3 makes a new instance per test method, so no
	 * test sees messages changed by another.
	 */
	public OrderListMessageTestCase(String name)
	{
		super(name);
		
		// Initialise some test orders
		int orderIndex;
		for (orderIndex=0; orderIndex<testOrders.length; orderIndex++)
			testOrders[orderIndex] = new Message();
		
		// New Sell AMP
		testOrders[0].setValue(35, "D");
		// Each ClOrdID starts with its 1-based position (index 0 gives "1:"), so field-order
		// checks can tell repetitions apart.
		testOrders[0].setValue(11, "1:Sell AMP");
		testOrders[0].setValue(55, "AMP");
		testOrders[0].setValue(54, "Sell");
		
		// New Buy AMP
		testOrders[1].setValue(35, "D");
		testOrders[1].setValue(11, "2:Buy AMP");
		testOrders[1].setValue(55, "AMP");
		testOrders[1].setValue(54, "Buy");

		// New Buy BHP
		testOrders[2].setValue(35, "D");
		testOrders[2].setValue(11, "3:Buy BHP");
		testOrders[2].setValue(55, "BHP");
		testOrders[2].setValue(54, "Buy");
		
		// New Buy AMP
		testOrders[3].setValue(35, "D");
		testOrders[3].setValue(11, "4:Buy AMP 2");
		testOrders[3].setValue(55, "AMP");
		testOrders[3].setValue(54, "Buy");
		
		// New Buy TLS
		testOrders[4].setValue(35, "D");
		testOrders[4].setValue(11, "5:Buy TLS");
		testOrders[4].setValue(55, "TLS");
		testOrders[4].setValue(54, "Buy");

		// Cancel Buy AMP
		testOrders[5].setValue(35, "F");
		testOrders[5].setValue(11, "6:Cancel AMP");
		// OrigClOrdID (41) points at testOrders[1]'s ClOrdID, so this cancel refers to an order
		// already in the set.
		testOrders[5].setValue(41, "2:Buy AMP");
		
		// New Buy ANZ
		testOrders[6].setValue(35, "D");
		testOrders[6].setValue(11, "7:Buy ANZ");
		testOrders[6].setValue(55, "ANZ");
		testOrders[6].setValue(54, "Buy");
		
		// New Buy CBA
		testOrders[7].setValue(35, "D");
		testOrders[7].setValue(11, "8:Buy CBA");
		testOrders[7].setValue(55, "CBA");
		testOrders[7].setValue(54, "Buy");

		// New Buy HCF
		testOrders[8].setValue(35, "D");
		testOrders[8].setValue(11, "9:Buy HCF");
		testOrders[8].setValue(55, "HCF");
		testOrders[8].setValue(54, "Buy");
		
		// New Sell CCL
		testOrders[9].setValue(35, "D");
		testOrders[9].setValue(11, "10:Sell CCL");
		testOrders[9].setValue(55, "CCL");
		testOrders[9].setValue(54, "Sell");
		
		// Ammend Buy TLS
		testOrders[10].setValue(35, "G");
		testOrders[10].setValue(11, "11: Ammend Buy TLS");
		testOrders[10].setValue(41, "5:Buy TLS");
		
	}
	
	public void setUp()
	{
		// A new FIX 4.1 factory per test, passed to every addElement and addAll call.
		messageFactory = new SmartMessageFactory("4.1");
	}
	
	public void tearDown()
	{
	}


	/**
	 * Checks the header counters after each add, and that earlier groups keep their place and
	 * order as later ones are appended.
	 */
	public void testaddElement()
	{
		OrderListMessage olMessage = new OrderListMessage();
		olMessage.addElement(testOrders[0], messageFactory);

		// Verfy MsgType
		assertEquals("E", olMessage.getValue(35));		// MsgType = E
		// Verfy NoOrders
		assertEquals("1", olMessage.getValue(73));		// NoOrders = 1
		// Verfy TotNoOrders
		assertEquals("1", olMessage.getValue(68));		// TotNoOrders = 1
		
		// Verify Order 0 exists in the Embedded NewNewOrderSingle
		MessageFields embeddedFields = olMessage.getFieldObjects();
		// Each search starts from the last match, so checks follow field order within a repetition
		// and then step into the next one.
		int fieldPosition;
		try
		{
			fieldPosition = embeddedFields.indexOf(11);	// ClOrdId
			assertEquals("1:Sell AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			// ListSeqNo (67) is expected after ClOrdID and before Symbol, and it is numbered from
			// 1.
			fieldPosition = embeddedFields.indexOf(67, fieldPosition);	// ListSeqNo
			assertEquals("1", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(55, fieldPosition);	// Symbol
			assertEquals("AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(54, fieldPosition);	// Side
			assertEquals("Sell", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
		} catch (Exception e)
		{
			// An exception from the field lookups fails the test with its message instead of
			// ending it as an error.
			fail(e.getMessage());
		}
		
		
		// Add a 2nd order
		olMessage.addElement(testOrders[1], messageFactory);
		// Verfy NoOrders
		assertEquals("2", olMessage.getValue(73));		// NoOrders = 2
		// Verfy TotNoOrders
		assertEquals("2", olMessage.getValue(68));		// TotNoOrders = 2

		// Verify Orders 0 and 1 exist in the Embedded NewNewOrderSingle
		embeddedFields = olMessage.getFieldObjects();
		try
		{
			// Repetition 0
			fieldPosition = embeddedFields.indexOf(11);	// ClOrdId
			assertEquals("1:Sell AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(55, fieldPosition);	// Symbol
			assertEquals("AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(54, fieldPosition);	// Side
			assertEquals("Sell", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			
			// Repetition 1
			fieldPosition = embeddedFields.indexOf(11, fieldPosition+1);	// ClOrdId
			assertEquals("2:Buy AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(55, fieldPosition);	// Symbol
			assertEquals("AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(54, fieldPosition);	// Side
			assertEquals("Buy", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
		} catch (Exception e)
		{
			fail(e.getMessage());
		}

		// Add a 3rd Order
		olMessage.addElement(testOrders[2], messageFactory);
		// Verfy NoOrders
		assertEquals("3", olMessage.getValue(73));
		// Verfy TotNoOrders
		assertEquals("3", olMessage.getValue(68));

		// Verify Orders 0 to 2 exist in the Embedded NewNewOrderSingle
		embeddedFields = olMessage.getFieldObjects();
		try
		{
			fieldPosition = embeddedFields.indexOf(11);	// ClOrdId
			assertEquals("1:Sell AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(55, fieldPosition);	// Symbol
			assertEquals("AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(54, fieldPosition);	// Side
			assertEquals("Sell", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			
			// 2nd
			fieldPosition = embeddedFields.indexOf(11, fieldPosition+1);	// ClOrdId
			assertEquals("2:Buy AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(55, fieldPosition);	// Symbol
			assertEquals("AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(54, fieldPosition);	// Side
			assertEquals("Buy", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			
			// 3rd
			fieldPosition = embeddedFields.indexOf(11, fieldPosition+1);	// ClOrdId
			assertEquals("3:Buy BHP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(55, fieldPosition);	// Symbol
			assertEquals("BHP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(54, fieldPosition);	// Side
			assertEquals("Buy", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
		} catch (Exception e)
		{
			fail(e.getMessage());
		}
	}
		
	
	public void testGetOrder()
	{
		// Create a test OrderList and add an order Buy TLS
		OrderListMessage olMessage = new OrderListMessage();
		// get(0) must give back the order's own fields, without the list wrapper.
		olMessage.addElement(testOrders[4], messageFactory);
		
		// Attempt to retreive the Order
		Message retrievedOrder = (Message)olMessage.get(0);
		
		// Verify the Order was Retreived correctly
		assertEquals("D", retrievedOrder.getValue(35));
		assertEquals("5:Buy TLS", retrievedOrder.getValue(11));
		assertEquals("TLS", retrievedOrder.getValue(55));
		assertEquals("Buy", retrievedOrder.getValue(54));
		
	}

	
	/**
	 * After removing the head, the counters drop to 2 and the remaining groups move up in their
	 * original order.
	 */
	public void testRemoveOrder()
	{
		// Create a test OrderList and add 3 orders
		OrderListMessage olMessage = new OrderListMessage();
		olMessage.addElement(testOrders[0], messageFactory);
		olMessage.addElement(testOrders[1], messageFactory);
		olMessage.addElement(testOrders[2], messageFactory);
		
		// Remove the first order
		olMessage.remove(0);
		
		// Verfy NoOrders
		assertEquals("2", olMessage.getValue(73));		// NoOrders = 2
		// Verfy TotNoOrders
		assertEquals("2", olMessage.getValue(68));		// TotNoOrders = 2

		// Verify Orders 1 and 2 remain in the Embedded NewNewOrderSingle
		MessageFields embeddedFields = olMessage.getFieldObjects();
		int fieldPosition;
		try
		{
			fieldPosition = embeddedFields.indexOf(11);	// ClOrdId
			assertEquals("2:Buy AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(55, fieldPosition);	// Symbol
			assertEquals("AMP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(54, fieldPosition);	// Side
			assertEquals("Buy", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			
			// 2nd
			fieldPosition = embeddedFields.indexOf(11, fieldPosition+1);	// ClOrdId
			assertEquals("3:Buy BHP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(55, fieldPosition);	// Symbol
			assertEquals("BHP", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(54, fieldPosition);	// Side
			assertEquals("Buy", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
		} catch (Exception e)
		{
			fail(e.getMessage());
		}
	}
	
	/**
	 * clear() must empty the list, set both counters to "0" and keep the message type as E.
	 */
	public void testClearIsEmpty()
	{
		// Create a test OrderList and add a number of orders
		OrderListMessage olMessage = new OrderListMessage();
		int orderIndex;
		for (orderIndex=0;orderIndex<testOrders.length;orderIndex++)
			olMessage.addElement(testOrders[orderIndex], messageFactory);
		
		// Confirm Not Empty
		assertFalse(olMessage.isEmpty());
		
		// Clear the Order List
		olMessage.clear();
		
		// Verify Zero Length
		assertEquals(0,olMessage.size());
		
		// Verfy NoOrders
		assertEquals("0", olMessage.getValue(73));		// NoOrders = 0
		// Verfy TotNoOrders
		assertEquals("0", olMessage.getValue(68));		// TotNoOrders = 0
		// Verfy MsgType
		assertEquals("E", olMessage.getValue(35));
		
		// Verify if Empty
		assertTrue(olMessage.isEmpty());
		
	}
	
	
	/**
	 * All eleven fixtures are distinct objects, so each one's list position equals its array
	 * index.
	 */
	public void testIndexOf()
	{
		// Create a test OrderList and add a number of orders
		OrderListMessage olMessage = new OrderListMessage();
		int orderIndex;
		int dataIndex;
		for (orderIndex=0;orderIndex<testOrders.length;orderIndex++)
			olMessage.addElement(testOrders[orderIndex], messageFactory);
		
		// Verify that IndexOf works
		for (dataIndex=0;dataIndex<testOrders.length;dataIndex++)
			assertEquals(dataIndex, olMessage.indexOf(testOrders[dataIndex]));
		
	}

	/**
	 * testOrders[0] is added at positions 0, 1, 3 and 5, so the last match is 5, not 0.
	 */
	public void testLastIndexOf()
	{
		// Create a test OrderList and add a number of orders
		OrderListMessage olMessage = new OrderListMessage();
		olMessage.addElement(testOrders[0], messageFactory);
		olMessage.addElement(testOrders[0], messageFactory);
		olMessage.addElement(testOrders[1], messageFactory);
		olMessage.addElement(testOrders[0], messageFactory);
		olMessage.addElement(testOrders[2], messageFactory);
		olMessage.addElement(testOrders[0], messageFactory);
		olMessage.addElement(testOrders[3], messageFactory);
		
		// Verify that LastIndexOf works
		assertEquals(5, olMessage.lastIndexOf(testOrders[0]));
		
	}

	/**
	 * addAll must give ListSeqNo values 1 to n in collection order; the eleventh order gets "11".
	 */
	public void testAddAll()
	{
		// Create a test OrderList 
		OrderListMessage olMessage = new OrderListMessage();
		
		// Create a Collection of test orders
		Collection testData = new ArrayList();
		int orderIndex;
		for (orderIndex=0; orderIndex<testOrders.length; orderIndex++)
			testData.add(testOrders[orderIndex]);

		
		// Add all the data
		olMessage.addAll(testData, messageFactory);
		
		// Verfy NoOrders
		assertEquals("11", olMessage.getValue(73));
		// Verfy TotNoOrders
		assertEquals("11", olMessage.getValue(68));

		// Check the Order List for the contents
		int i;
		// Declared outside the loop so each iteration's ClOrdID search starts after the previous
		// repetition's ListSeqNo.
		int fieldPosition = 0;
		try
		{
			MessageFields embeddedFields;
			for (i=0; i<testOrders.length; i++)
			{
				embeddedFields = olMessage.getFieldObjects();
				// ClOrdId
				fieldPosition = embeddedFields.indexOf(11, fieldPosition);
				assertEquals(testOrders[i].getValue(11), embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
				// ListSeqNo
				fieldPosition = embeddedFields.indexOf(67, fieldPosition);
				assertEquals(Integer.toString(i+1), embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			}
		} catch (Exception e)
		{
			fail();
		}
	}
	
	/**
	 * Orders 0 to 6 are added and 1 to 3 removed, leaving 0, 4, 5 and 6; removeAll is expected to
	 * return true.
	 */
	public void testRemoveAll()
	{
		// Create a test OrderList and add a number of orders
		OrderListMessage olMessage = new OrderListMessage();
		Collection testData = new ArrayList();
		int orderIndex;

		// Create a Collection of test orders
		for (orderIndex=1; orderIndex<4; orderIndex++)
			testData.add(testOrders[orderIndex]);

		
		// Add all the data
		for (orderIndex=0;orderIndex<7;orderIndex++)
			olMessage.addElement(testOrders[orderIndex], messageFactory);
		
		// Remove test orders from the main list
		assertTrue(olMessage.removeAll(testData));
		
		// Verfy NoOrders
		assertEquals("4", olMessage.getValue(73));
		// Verfy TotNoOrders
		assertEquals("4", olMessage.getValue(68));
		
		
		// Check the Order List for the contents
		int fieldPosition = 0;
		try
		{
			MessageFields embeddedFields;
			embeddedFields = olMessage.getFieldObjects();
			// Verify the correct orders are now in the list
			fieldPosition = embeddedFields.indexOf(11);		
			assertEquals(testOrders[0].getValue(11), embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			// ListSeqNo is renumbered with no gaps after removal: testOrders[4] gets "2", not its
			// original "5".
			fieldPosition = embeddedFields.indexOf(67, fieldPosition);		
			assertEquals("1", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(11, fieldPosition);		
			assertEquals(testOrders[4].getValue(11), embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(67, fieldPosition);		
			assertEquals("2", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(11, fieldPosition);		
			assertEquals(testOrders[5].getValue(11), embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(67, fieldPosition);		
			assertEquals("3", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(11, fieldPosition);		
			assertEquals(testOrders[6].getValue(11), embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
			fieldPosition = embeddedFields.indexOf(67, fieldPosition);		
			assertEquals("4", embeddedFields.getFieldAtIndex(fieldPosition).getStringFieldValue());
		} catch (Exception e)
		{
			fail();
		}
	}
	
	/**
	 * getElementAtIndex(3) must return the fourth order added, with its own fields.
	 */
	public void testGetOrderAtIndex()
	{
		// Create a test OrderList and add a number of orders
		OrderListMessage olMessage = new OrderListMessage();
		int orderIndex;
		for (orderIndex=0;orderIndex<testOrders.length;orderIndex++)
			olMessage.addElement(testOrders[orderIndex], messageFactory);
		
		// Get Order 3 for Comparison
		Message order = testOrders[3];

		// Retreive and compare the Order
		Message fromList = olMessage.getElementAtIndex(3);
		assertEquals(fromList.getValue(11), order.getValue(11));
		assertEquals(fromList.getValue(55), order.getValue(55));
		assertEquals(fromList.getValue(54), order.getValue(54));
		assertEquals(fromList.getValue(35), order.getValue(35));
		// ListSeqNo exists only in the embedded group, never in the returned order.
		assertEquals(null, fromList.getValue(67));
		
	}
	
}
