/*
 * Checks the one-line text that DefaultToStringTransformer produces for execution reports, single
 * orders, cancel rejects, test requests and session and business rejects. It also times one
 * transformer against another. setUp builds a transformer with argument 3 before each test. Every
 * expected string starts with "0" and a type name. Each test wraps its body so that any exception
 * is printed and turned into a failed assertion.
 */
package com.melnebex.fix.message;

import junit.framework.TestCase;

/**
 * Tests the string output of DefaultToStringTransformer for various
 * message types.
 */
public class TestDefaultToStringTransformer extends TestCase
{
	
	private DefaultToStringTransformer st = null;
	
	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		
		// testPerformance times this argument-3 instance against one built with 0.
		st = new DefaultToStringTransformer(3);
	}
	
	@Override
	protected void tearDown() throws Exception
	{
		st = null;
	
		super.tearDown();
	}

	/**
	 * Some simple Execution Reports
	 */
	public void testERs()
	{
		try
		{
			// Now some ExecReports...
			Message mfps = new ExecutionMessage(
					"orderid",
					"execid",
					"0","1","1","IBM",
					"1",
					100000,500,12.5F,99500,500
					);
			// Exec type "1" renders as PartialFill, showing side Buy, the 500 figure, the symbol
			// and price 12.5 rather than the 100000 total.
			assertEquals ("0 ExecutionReport PartialFill Buy 500 IBM 12.5", (String)st.toObject(mfps));
			
			// Check that missing field is tolerated
			mfps.removeField("150");
			// The expected text is the same as before tag 150 was removed.
			assertEquals ("0 ExecutionReport PartialFill Buy 500 IBM 12.5", (String)st.toObject(mfps));
			
			// Recreate as order ack
			mfps.setField ("150", "0");
			// Exec type "0" switches to OrderAck: the quantity shown becomes 100000 and the price
			// part reads null.
			assertEquals ("0 ExecutionReport OrderAck Buy 100000 IBM null", (String)st.toObject(mfps));

			// Recreate as pending new (different numerical value to order ack but similar text)
			mfps.setField ("150", "A");
			assertEquals ("0 ExecutionReport PendingNew Buy 100000 IBM null", (String)st.toObject(mfps));
			
			// Now reject it
			mfps.setField ("150", "8");
			mfps.setField ("103", "6");
			mfps.setField ("58", "Got one of these");
			// Exec type "8" renders Rejected, then tag 103 value "6" as DuplicateOrder and the tag
			// 58 text, before the usual order details.
			assertEquals ("0 ExecutionReport Rejected DuplicateOrder Got one of these Buy 100000 IBM null", (String)st.toObject(mfps));
			
			// Try ExecType which is not a char
			mfps.setField ("150", "junk");
			// A multi-character exec type leaves only the type name after the leading "0".
			assertEquals ("0 ExecutionReport", (String)st.toObject(mfps));

		}
		catch(Exception e)
		{
			e.printStackTrace();
			assertTrue("Unexpected exception " + e, false);
		}
	}

	public void testOrder()
	{
		try
		{
			Message pfps = new SingleOrderMessage(
					"2",
					"1",
					"IBM",
					"12345",
					"2"
					);
			// Note the order qty has not been set
			assertEquals ("0 OrderSingle Buy null IBM Limit", (String)st.toObject(pfps));

			// Now set it
			pfps.setField (38, "123");
			// The quantity shown is the tag-38 value once that tag is set.
			assertEquals ("0 OrderSingle Buy 123 IBM Limit", (String)st.toObject(pfps));
			
			// Finally set the price
			pfps.setField (44, "99.5");
			// Once tag 44 is set, the price 99.5 appears where "Limit" was shown.
			assertEquals ("0 OrderSingle Buy 123 IBM 99.5", (String)st.toObject(pfps));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			assertTrue("Unexpected exception " + e, false);
		}
	}

	public void testCancelReject()
	{
		try
		{
		Message crrfp = new OrderCancelRejectMessage(
									"orderid", 
									"clordid",
									"origclordid",
									"2"
									);
		// Set up an unknown order reject
		crrfp.setField ("102", "1");			// CxlRejReason
		crrfp.setField ("58", "you must be joking");
		// CxlRejReason "1" renders as UnknownOrder, followed by the tag 58 text.
		assertEquals ("0 OrderCancelReject UnknownOrder you must be joking", (String)st.toObject(crrfp));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			assertTrue("Unexpected exception " + e, false);
		}
	}

	public void testTestRequest()
	{
		try
		{		
			Message trfp = new TestRequestMessage();					
		
			// Now set the TestReqId
			trfp.setField ("112", "john was here");
			// Setting tag 112 replaces the time the TestRequestMessage constructor stored there.
			assertEquals ("0 TestRequest john was here", (String)st.toObject(trfp));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			assertTrue("Unexpected exception " + e, false);
		}
	}
	
	public void testRejects()
	{
		try
		{		
			Message rpfp = new RejectMessage(1000);					
			// Without tag 373, the reason part renders as "null".
			assertEquals ("0 Reject 1000 null", (String)st.toObject(rpfp));
			rpfp.setField (373, "5");
			rpfp.setField (58, "john was here");
			// Tag 373 value "5" renders as ValueIsIncorrectForThisTag, followed by the tag 58
			// text.
			assertEquals ("0 Reject 1000 ValueIsIncorrectForThisTag john was here", (String)st.toObject(rpfp));
			
			Message barfp = new BusinessMessageRejectMessage(1000, "D", "3");
			barfp.setField (58, "john was here");
			// Reason "3", passed through the constructor, renders as UnsupportedMessageType.
			assertEquals ("0 BusinessMessageReject 1000 UnsupportedMessageType john was here", (String)st.toObject(barfp));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			assertTrue("Unexpected exception " + e, false);
		}		
	}
	
	public void testPerformance()
	{
		final int COUNT = 100000;
		try
		{
			SingleOrderMessage mpfp = new SingleOrderMessage("2","1","IBM", "12345", "2");

			long t1 = System.currentTimeMillis();
			for (int i=0; i<COUNT; i++)
			{
				String s = (String)st.toObject(mpfp);
			}
			long t2 = System.currentTimeMillis();
			// Rate is COUNT * 1000 / elapsed ms, e.g. 100000 calls in 250 ms print 400000. COUNT *
			// 1000 is 100,000,000, which fits in an int.
			System.out.println("New per second " + ((COUNT * 1000) / (t2-t1)));

			// This local variable shadows the field, so the second loop times the argument-0
			// transformer, printed as "Old".
			DefaultToStringTransformer st = new DefaultToStringTransformer(0);
			t1 = System.currentTimeMillis();
			for (int i=0; i<COUNT; i++)
			{
				String s = (String) st.toObject(mpfp);
			}
			t2 = System.currentTimeMillis();
			System.out.println("Old per second " + ((COUNT * 1000) / (t2-t1)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			assertTrue("Unexpected exception " + e, false);
		}
	}
}
