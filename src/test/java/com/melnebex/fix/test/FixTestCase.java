package com.melnebex.fix.test;

import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.processor.FIXRoutingHint;
import com.melnebex.fix.processor.FIXSourceListenerBase;
import com.melnebex.fix.processor.IFIXListener;
import com.melnebex.fix.processor.IFIXMessageProcessor;
import com.melnebex.fix.processor.IFIXSource;
import com.melnebex.fix.selector.FIXMessageSelector;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.SelectableListenerEntry;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Example of extending the TestCase class to provide specialized assertion methods and message processing.
 */
public abstract class FixTestCase extends TestCase {

    /**
     * A small number (used for double comparisons).
     */
    public static final double EPSILON = 1.0e-6;

	/**
	 * Name of the system property whose presence will prevent the execution of tests when running
	 * JUnit tests in an automated fashion (e.g. as part of a build or during scheduled testing).
	 */
	public static final String SKIP_AUTOMATIC_JUNIT_TESTING = "SKIP_AUTOMATIC_JUNIT_TESTING";
	
	/**
	 * Sink listening to messages exiting the message processor.
	 */
	private static class Sink extends FIXSourceListenerBase {

		/**
		 * Keeps the owning test case so captured messages land in its public fields. setUp creates
		 * a new sink for every test.
		 */
		private Sink(FixTestCase ftc) {
			this.testCase = ftc;
		}
		
		final private FixTestCase testCase;

		/**
		 * @see com.melnebex.fix.processor.FIXSourceListenerBase#onMessageFromFix(com.melnebex.util.messaging.MessageEvent, com.melnebex.fix.message.Message)
		 */
		public void onMessageFromFix(MessageEvent event, Message msg) throws Exception {
			// Stores both the last message and the full list. The list is created lazily, so it
			// stays null when nothing arrived in this direction.
			testCase.outputMessageFromFix = msg;
		    if (testCase.outputMessagesFromFix == null) {
		    	testCase.outputMessagesFromFix = new ArrayList();
		    }
		    testCase.outputMessagesFromFix.add(msg);
		}

		/**
		 * @see com.melnebex.fix.processor.FIXSourceListenerBase#onMessageToFix(com.melnebex.util.messaging.MessageEvent, com.melnebex.fix.message.Message)
		 */
		public void onMessageToFix(MessageEvent event, Message msg) throws Exception {
			// Same lazy list creation as above, for messages going to FIX.
			testCase.outputMessageToFix = msg;
		    if (testCase.outputMessagesToFix == null) {
		    	testCase.outputMessagesToFix = new ArrayList();
		    }
		    testCase.outputMessagesToFix.add(msg);
		}		
	}
	
	/**
	 * Last message output (within the context of the processor under test) that was output to FIX.
	 */
	public Message outputMessageToFix;

	/**
	 * List (within the context of the processor under test) of all messages output to FIX.
	 */
	public List outputMessagesToFix;

	/**
	 * Last message output (within the context of the processor under test) that was output from FIX.
	 */
	public Message outputMessageFromFix;

	/**
	 * List (within the context of the processor under test) of all messages output from FIX.
	 */
	public List outputMessagesFromFix;

	/**
	 * Message processor under test.
	 */
	public IFIXMessageProcessor processor;
	
	/**
	 * Construct test case (default constructor). 
	 */
	public FixTestCase() {
		super();
	}
	
	/**
	 * Construct a test case given a name.
	 */
	public FixTestCase(String name) {
		super(name);
	}
	
	/**
	 * Assert that a field exist in the message and is the same as the supplied value.
	 * @param value expected value
	 * @param message message
	 * @param field tag
	 * @throws MessageException
	 */
	public static void assertFieldEquals(String value, Message message, int field) throws MessageException {
		// The presence check runs first, so a missing field fails with a clear message instead of
		// whatever the getter does on an absent field.
		assertFieldPresent(message, field);
		String fieldValue=message.getStringFieldValue(field);
		assertEquals("Value of field "+field, value, fieldValue);
	}	
	
	/**
	 * Assert that a field exist in the message and is the same as the supplied value.
	 * @param value expected value
	 * @param message message
	 * @param field tag
	 * @throws MessageException
	 */
	public static void assertFieldEquals(int value, Message message, int field) throws MessageException {
		assertFieldPresent(message, field);
		int fieldValue=message.getIntegerFieldValue(field);
		assertEquals("Value of field "+field, value, fieldValue);
	}	
	
	/**
	 * Assert that a field exist in the message and is the same as the supplied floating point value.
	 * @param value expected value
	 * @param message message
	 * @param field tag
	 * @param delta maximum delta beyond which the values will be considered not equal
	 * @throws MessageException
	 */
	public static void assertFieldEquals(double value, Message message, int field, double delta) throws MessageException {
		// Passes when the difference from the expected value is at most delta. EPSILON suits
		// values with no inherent precision.
		assertFieldPresent(message, field);
		double fieldValue=message.getDoubleFieldValue(field);
		assertEquals("Value of field "+field, value, fieldValue, delta);
	}	
	
	/**
	 * Assert that a field exist in the message and is the same as the supplied value.
	 * @param value expected value
	 * @param message message
	 * @param field tag
	 * @throws MessageException
	 */
	public static void assertFieldEquals(boolean value, Message message, int field) throws MessageException {
		assertFieldPresent(message, field);
		boolean fieldValue=message.getBooleanFieldValue(field);
		assertEquals("Value of field "+field, value, fieldValue);
	}	

	/**
	 * Assert that a field is present.
	 * @param message message
	 * @param field tag
	 */
	public static void assertFieldPresent(Message message, int field) {
		assertTrue("Field is not present "+field, message.hasField(field));
	}
	
	/**
	 * Assert that a field is not present.
	 * @param message message
	 * @param field tag
	 */
	public static void assertFieldNotPresent(Message message, int field) {
		assertTrue("Field is present "+field, !message.hasField(field));
	}
	
	/**
	 * Assert that the message type is equal to the supplied value.
	 * @param value expected value
	 * @param message message
	 */
	public static void assertMsgTypeEquals(String value, Message message) {
		String msgType=message.getMsgType();
		assertEquals("Message type ", value, msgType);
	}

	/**
	 * Clear the output messages sent from FIX.
	 * The effect is to remove any cross-test dependencies.
	 */
    public void clearOutputMessagesFromFix() {
        // After clearing, both fields are null rather than an empty list. Assertions on the list
        // must allow for null.
        this.outputMessageFromFix=null;
        this.outputMessagesFromFix = null;
    }

	/**
	 * Clear the output messages sent to FIX.
	 * The effect is to remove any cross-test dependencies.
	 */
	public void clearOutputMessagesToFix() {
        this.outputMessageToFix=null;
        this.outputMessagesToFix = null;
	}

	/**
	 * Insert a message originated by FIX to the message processor under test.
	 * @param msg
	 */
	public void insertMessageFromFix(Message msg) throws Exception {
		assertNotNull("No message processor under test",processor);
		assertTrue("Message processor under test is not a FIX listener",processor instanceof IFIXListener);
		// Inbound messages use the processor's buy-side flag as is. insertMessageToFix negates it
		// for the opposite direction.
		msg.setRoutingHint(new FIXRoutingHint(processor.isBuySide()));
		MessageEvent msgEvent=new MessageEvent(this,msg);
		processor.onEvent(msgEvent);		
	}

	/**
	 * Insert a message originating at the application to the message processor under test.
	 * @param msg
	 */
	public void insertMessageToFix(Message msg) throws Exception {
		assertNotNull("No message processor under test",processor);
		assertTrue("Message processor under test is not a FIX source",processor instanceof IFIXSource);
		// Negated flag marks the message as coming from the application side.
		msg.setRoutingHint(new FIXRoutingHint(!processor.isBuySide()));
		MessageEvent msgEvent=new MessageEvent(this,msg);
		processor.onEvent(msgEvent);
	}

    /**
     * Must be called after setUp, because the sink is created there. The sink is registered twice,
     * under selectors differing only in their first flag, so both of its callbacks can receive
     * messages.
     */
    public void setMessageProcessorUnderTest(IFIXMessageProcessor proc) {
        this.processor=proc;
        FIXMessageSelector selector = new FIXMessageSelector(true,null);
        SelectableListenerEntry entry = new SelectableListenerEntry(selector,sink);
        processor.addMessageListenerEntry(entry);
        selector = new FIXMessageSelector(false,null);
        entry = new SelectableListenerEntry(selector,sink);
        processor.addMessageListenerEntry(entry);
    }

    /**
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
	    // Resets all captured state and makes a fresh sink, so no result carries over from a
	    // previous test.
	    processor=null;
		clearOutputMessagesToFix();
        clearOutputMessagesFromFix();
		sink = new Sink(this);
		super.setUp();
	}
	
	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
	    // Drops references to the processor and sink, so nothing is kept between tests.
	    processor=null;
        clearOutputMessagesToFix();
	    clearOutputMessagesFromFix();
		sink = null;
		super.tearDown();
	}
	  private Sink sink;
}
