/*
 * JUnit 3 tests for Message: parsing raw bytes into three zones (indices 0, 1 and 2, each with a
 * start offset and a length), building a message from MessageFields and serialising it with
 * computeBytes, cloning, iterating fields in insertion order, looking fields up by tag, formatting
 * tag 52 from a Date, and producing bytes with a Crypto object. setUp builds three part strings
 * and the byte arrays made from their combinations, so the parsing tests can predict every zone
 * offset by adding part lengths. Message keeps class-wide mode flags: the static initializer turns
 * optimized mode on, one test turns the second optimized mode on, and the signature tests switch
 * optimized mode off before serialising.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.crypto.Crypto;
import com.melnebex.util.data.ITagStringPair;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import junit.framework.TestCase;

/**
 *	Test FIX Message
 */

public class MessageTestCase extends TestCase {

	private static final String SOH = "";


	/**
	 * Each of these arrays is built in setUp from the same three part strings, so the expected
	 * zone starts and lengths in the parsing tests are simple sums of the part lengths.
	 */
	private byte[] allZonesBytes;
	private byte[] missingHeaderBytes;
	private byte[] missingTrailerBytes;
	private byte[] headerOnlyBytes;
	private byte[] bodyOnlyBytes;
	private byte[] trailerOnlyBytes;

	/**
	 * Initialised per instance; JUnit 3 creates a new test-case instance for each test method, so
	 * the fields setUp adds here do not pile up across tests.
	 */
	private MessageFields allFields = new MessageFields();

	static {
		// Runs once when the class loads, before any test; because the flag is static, a later
		// test that switches it off leaves it off for whatever runs after it in the same JVM.
		Message.setOptimizedMode(true);
	}

	/**
	 * Runs before every test and rebuilds both the raw byte arrays and the field list, so a test
	 * that mutates them cannot affect another.
	 */
	public void setUp() {

		String headerString = "";
		String bodyString = "";
		String trailerString = "";

		this.headerOnlyBytes = headerString.getBytes();
		this.bodyOnlyBytes = bodyString.getBytes();
		this.trailerOnlyBytes = trailerString.getBytes();

		// Parts are always joined in header, body, trailer order; the two missing-part arrays drop
		// one part so the parser has to place the remaining zones without it.
		this.missingHeaderBytes = (new StringBuffer().append(bodyString).append(trailerString)).toString().getBytes();
		this.missingTrailerBytes = (new StringBuffer().append(headerString).append(bodyString)).toString().getBytes();

		this.allZonesBytes = (new StringBuffer().append(headerString).append(bodyString).append(trailerString)).toString().getBytes();

		// Seven fields in this order; testComputeBytes expects their serialised zones to have the
		// same lengths as the part strings above, so changing a value here changes those
		// expectations.
		this.allFields.add(new Field("35", ""));
		this.allFields.add(new Field("49", "SenderComp"));
		this.allFields.add(new Field("56", "TargetComp"));

		this.allFields.add(new Field("54", "0"));
		this.allFields.add(new Field("55", ""));

		this.allFields.add(new Field("38", "1000"));
		this.allFields.add(new Field("10", "123"));
	}


	/**
	 * JUnit 3 name constructor: the name passed in selects which test method the runner invokes on
	 * this instance.
	 */
	public MessageTestCase(String test) {
		super(test);
	}


	/**
	 * Test Byte Array Constuctor
	 */
	public void testBytesConstructor() {

		try {
			// An empty array must still yield all three zones, each starting at 0 with length 0,
			// rather than an exception.
			Message msg1 = new Message(new byte[0]);
			MessageFields headerFields = msg1.getFieldObjects(0);
			assertEquals(0, headerFields.getZoneStart());
			assertEquals(0, headerFields.getZoneLength());

			MessageFields bodyFields = msg1.getFieldObjects(1);
			assertEquals(0, bodyFields.getZoneStart());
			assertEquals(0, bodyFields.getZoneLength());

			MessageFields trailerFields = msg1.getFieldObjects(2);
			assertEquals(0, trailerFields.getZoneStart());
			assertEquals(0, trailerFields.getZoneLength());

			// With all parts present the zones sit back to back: with, say, a 20-byte header and a
			// 30-byte body, zone 1 starts at 20 and zone 2 at 50.
			msg1 = new Message(this.allZonesBytes);
			headerFields = msg1.getFieldObjects(0);
			assertEquals(0, headerFields.getZoneStart());
			assertEquals(this.headerOnlyBytes.length, headerFields.getZoneLength());

			bodyFields = msg1.getFieldObjects(1);
			assertEquals(headerOnlyBytes.length, bodyFields.getZoneStart());
			assertEquals(bodyOnlyBytes.length, bodyFields.getZoneLength());

			trailerFields = msg1.getFieldObjects(2);
			assertEquals(headerOnlyBytes.length + bodyOnlyBytes.length, trailerFields.getZoneStart());
			assertEquals(trailerOnlyBytes.length, trailerFields.getZoneLength());

			// With only the body, zone 0 is empty at offset 0, the body spans the whole array, and
			// the empty trailer zone is placed at the end, starting at the body length.
			msg1 = new Message(this.bodyOnlyBytes);
			headerFields = msg1.getFieldObjects(0);
			assertEquals(0, headerFields.getZoneStart());
			assertEquals(0, headerFields.getZoneLength());

			bodyFields = msg1.getFieldObjects(1);
			assertEquals(0, bodyFields.getZoneStart());
			assertEquals(bodyOnlyBytes.length, bodyFields.getZoneLength());

			trailerFields = msg1.getFieldObjects(2);
			assertEquals(bodyOnlyBytes.length, trailerFields.getZoneStart());
			assertEquals(0, trailerFields.getZoneLength());

			// With only the header, both the body and trailer zones are empty and start where the
			// header ends.
			msg1 = new Message(this.headerOnlyBytes);
			headerFields = msg1.getFieldObjects(0);
			assertEquals(0, headerFields.getZoneStart());
			assertEquals(this.headerOnlyBytes.length, headerFields.getZoneLength());

			bodyFields = msg1.getFieldObjects(1);
			assertEquals(headerOnlyBytes.length, bodyFields.getZoneStart());
			assertEquals(0, bodyFields.getZoneLength());

			trailerFields = msg1.getFieldObjects(2);
			assertEquals(headerOnlyBytes.length, trailerFields.getZoneStart());
			assertEquals(0, trailerFields.getZoneLength());

			// With only the trailer, the header and body zones are empty at offset 0 and the
			// trailer zone covers the whole array.
			msg1 = new Message(this.trailerOnlyBytes);
			headerFields = msg1.getFieldObjects(0);
			assertEquals(0, headerFields.getZoneStart());
			assertEquals(0, headerFields.getZoneLength());

			bodyFields = msg1.getFieldObjects(1);
			assertEquals(0, bodyFields.getZoneStart());
			assertEquals(0, bodyFields.getZoneLength());

			trailerFields = msg1.getFieldObjects(2);
			assertEquals(0, trailerFields.getZoneStart());
			assertEquals(this.trailerOnlyBytes.length, trailerFields.getZoneLength());

			// Without a trailer, the header and body keep their normal positions and an empty
			// trailer zone starts right after the body.
			msg1 = new Message(this.missingTrailerBytes);
			headerFields = msg1.getFieldObjects(0);
			assertEquals(0, headerFields.getZoneStart());
			assertEquals(this.headerOnlyBytes.length, headerFields.getZoneLength());

			bodyFields = msg1.getFieldObjects(1);
			assertEquals(this.headerOnlyBytes.length, bodyFields.getZoneStart());
			assertEquals(this.bodyOnlyBytes.length, bodyFields.getZoneLength());

			trailerFields = msg1.getFieldObjects(2);
			assertEquals(this.headerOnlyBytes.length + this.bodyOnlyBytes.length, trailerFields.getZoneStart());
			assertEquals(0, trailerFields.getZoneLength());
		}
		catch (Exception e) {

			e.printStackTrace();
			// Any exception is printed and turned into a test failure instead of an error.
			assertTrue("Unexpected exception", false);
		}
	}


	public void testClone() {

		try {
			Message msg1 = new Message(this.allFields);
			// Bytes are computed before cloning, passing null instead of a Crypto object, so the
			// comparison below is made on serialised zones.
			msg1.computeBytes(true, null);

			Message msg2 = (Message) msg1.clone();

			for (int i = 0; i < 3; i++) {

				// Reference comparison, not content comparison: the clone must hold the very same
				// byte array as the original for the zone fetched here.
				assertTrue(msg1.getFieldObjects(0).getBytes() == msg2.getFieldObjects(0).getBytes());
			}
		}
		catch (Exception e) {

			e.printStackTrace();
			assertTrue("Unexpected exception", false);
		}
	}


	public void testComputeBytes() {

		try {
			Message msg1 = new Message(this.allFields);
			// Serialising from fields must give the same zone layout as parsing the concatenated
			// part strings does.
			msg1.computeBytes(true, null);

			MessageFields headerFields = msg1.getFieldObjects(0);
			assertEquals(0, headerFields.getZoneStart());
			assertEquals(this.headerOnlyBytes.length, headerFields.getZoneLength());

			MessageFields bodyFields = msg1.getFieldObjects(1);
			assertEquals(this.headerOnlyBytes.length, bodyFields.getZoneStart());
			assertEquals(this.bodyOnlyBytes.length, bodyFields.getZoneLength());

			MessageFields trailerFields = msg1.getFieldObjects(2);
			assertEquals(this.headerOnlyBytes.length + this.bodyOnlyBytes.length, trailerFields.getZoneStart());
			assertEquals(this.trailerOnlyBytes.length, trailerFields.getZoneLength());

			byte[] bytesBefore = msg1.getBytes();

			// Computing again on an already serialised message must leave the zone layout and
			// every byte unchanged; the loop below compares the two outputs byte by byte.
			msg1.computeBytes(true, null);

			headerFields = msg1.getFieldObjects(0);
			assertEquals(0, headerFields.getZoneStart());
			assertEquals(this.headerOnlyBytes.length, headerFields.getZoneLength());

			bodyFields = msg1.getFieldObjects(1);
			assertEquals(this.headerOnlyBytes.length, bodyFields.getZoneStart());
			assertEquals(this.bodyOnlyBytes.length, bodyFields.getZoneLength());

			trailerFields = msg1.getFieldObjects(2);
			assertEquals(this.headerOnlyBytes.length + this.bodyOnlyBytes.length, trailerFields.getZoneStart());
			assertEquals(this.trailerOnlyBytes.length, trailerFields.getZoneLength());

			byte[] bytesAfter = msg1.getBytes();

			assertEquals(bytesBefore.length, bytesAfter.length);

			for (int i = 0; i < bytesBefore.length; i++) {

				assertEquals(bytesBefore[i], bytesAfter[i]);
			}
		}
		catch (Exception e) {

			e.printStackTrace();
			assertTrue("Unexpected exception", false);
		}
	}


	public void testComputeFieldObjectsOptimized() throws Exception {

		// Static switch, so it stays on for tests that run later in the same JVM.
		Message.setOptimized1Mode(true);

		String expMsgType = "";
		int expMsgSeq = 12345;
		int expCheckSum = 123;

		// The expected message type, sequence number (tag 34) and checksum (tag 10) are spliced
		// into the raw text so the getters can be checked after parsing.
		String myMessage = (new StringBuffer().
		                    append("").append(expMsgType).
		                    append("").append("49=SAMPLEBANK").
		                    append("").append("50=RTGenFix").
		                    append("").append("").
		                    append("").append("").
		                    append("").append("34=").append(expMsgSeq).
		                    append("").append("").
		                    append("").append("").
		                    append("").append("21=1").
		                    append("").append("").
		                    append("").append("54=1").
		                    append("").append("").
		                    append("").append("38=50").
		                    append("").append("40=2").
		                    append("").append("44=873").
		                    append("").append("59=0").
		                    append("").append("").
		                    append("").append("").
		                    append("").append("10=").append(expCheckSum).
		                    append("").toString());

		// Parsed once here; the loops below re-parse the same buffer many times, so only parsing
		// cost is timed, not allocation of new messages.
		Message msg = new Message(myMessage.getBytes());
		// Time repeated parsing of the same message
		long nb = 500000;
		long start = System.currentTimeMillis();
		for (long i = 0; i < nb; i++) {
			msg.computeFieldObjectsOptimized(null, true);
		}
		long end = System.currentTimeMillis();
		// Messages per second from elapsed milliseconds: 500000 parses in 2000 ms gives 500000 *
		// 1000 / 2000 = 250000.
		long mps = (nb * 1000) / (end - start);

		String msgType = msg.getMsgType();
		int msgSeq = msg.getMessageSeq();
		int checkSum = msg.getCheckSum();

		System.out.println("computeFieldObjectsOptimized" + " - Mess/sec " + mps + " - " + (end - start));

		msgType = msg.getMsgType();
		msgSeq = msg.getMessageSeq();
		checkSum = msg.getCheckSum();

		assertEquals(expMsgType, msgType);
		assertEquals(expMsgSeq, msgSeq);
		assertEquals(expCheckSum, checkSum);


		// The second parsing method is timed on the same message, and the assertions after it
		// check that it leaves the same type, sequence and checksum as the first.
		start = System.currentTimeMillis();
		for (long i = 0; i < nb; i++) {
			msg.computeFieldObjectsOptimizedNew(null, true);
		}
		end = System.currentTimeMillis();
		mps = (nb * 1000) / (end - start);

		System.out.println("computeFieldObjectsOptimizedNew" + " - Mess/sec " + mps + " - " + (end - start));

		msgType = msg.getMsgType();
		msgSeq = msg.getMessageSeq();
		checkSum = msg.getCheckSum();

		assertEquals(expMsgType, msgType);
		assertEquals(expMsgSeq, msgSeq);
		assertEquals(expCheckSum, checkSum);
	}


	public void testIterator() {

		try {
			int FIRST_NUM = 5000;
			int numFields = 10;

			MessageFields fieldObjects = new MessageFields();

			for (int i = FIRST_NUM; i < FIRST_NUM + numFields; i++) {

				// Numeric tags 5000 to 5009, each carrying its own tag number as a string value,
				// so order and content can be checked from a single counter.
				fieldObjects.add(new Field(i, Integer.toString(i)));
			}

			Message msg1 = new Message(fieldObjects);

			Iterator it1 = msg1.iterator();

			int expNum = FIRST_NUM;

			while (it1.hasNext()) {

				ITagStringPair fieldPair = (ITagStringPair) it1.next();
				assertEquals(expNum, fieldPair.getTag());
				assertEquals(Integer.toString(expNum), fieldPair.getValue());
				expNum++;
			}
			// After the loop the counter must be 5010, which proves all ten fields were returned;
			// an iterator that stopped early would fail here even though every value it did return
			// matched.
			assertEquals(FIRST_NUM + numFields, expNum);
		}
		catch (Exception e) {

			e.printStackTrace();
			assertTrue("Unexpected exception " + e, false);
		}
	}


	/**
	 * A list status carries its average price with the fraction.
	 */
	public void testListStatusAveragePrice() throws Exception {
		Message message = new ListStatusMessage("ListID", 2, 3, 4, "ClOrdID", 500, 500, 0, 10.97f);
		// The float argument must come back from field 6 as exactly the text 10.97.
		assertEquals("10.97", message.getStringFieldValue(6));
	}


	public void testUserDefinedFields() {

		try {
			Message msg1 = new Message(this.allFields);

			// Tags that are not in the message return null rather than throwing.
			assertNull(msg1.getFields("1023"));

			assertNull(msg1.getFields("12345"));

			try {
				// This call is expected to throw NumberFormatException; the assertion after it
				// runs only if no exception is thrown and then fails the test.
				msg1.getFields("");
				assertTrue("Expected NumberFormatException", false);
			}
			catch (NumberFormatException nfe) {
				// if we get here, then it is what we expected
			}
		}
		catch (Exception e) {

			e.printStackTrace();
			assertTrue("Unexpected exception", false);
		}
	}

	//
	// Tests related to the sender time field, tag 52
	//

	/**
	 * Test the setDateField variants.
	 */
	public void testSetFieldAsDate() {

		try {
			String expValNoMillisValNoAppendWZToTag = "";
			String expValNoMillisValAppendWZToTag = new StringBuffer()
			        .append(expValNoMillisValNoAppendWZToTag).append("").toString();
			String expValMillisValAppendWZToTag = new StringBuffer()
			        .append(expValNoMillisValAppendWZToTag).append(".231").toString();

			// A fixed GMT instant with 231 milliseconds, so the millisecond option has a visible
			// effect on the formatted value.
			Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			nowCal.set(Calendar.YEAR, 2004);
			nowCal.set(Calendar.MONTH, Calendar.FEBRUARY);
			nowCal.set(Calendar.DATE, 1);
			nowCal.set(Calendar.HOUR_OF_DAY, 12);
			nowCal.set(Calendar.MINUTE, 0);
			nowCal.set(Calendar.SECOND, 3);
			nowCal.set(Calendar.MILLISECOND, 231);
			Date nowDate = nowCal.getTime();

			// Every call below overwrites tag 52 on this one message, so each assertion sees only
			// the latest call; the overloads differ by int or String tag, an optional null time
			// zone and an optional millisecond flag, and all must agree.
			Message msg = new Message();

			// field 52 is the sender time with out milliseconds
			msg.setDateField(52, nowDate, false, null);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField(52, nowDate, false, null, false);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, false, null);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, false, null, false);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField(52, nowDate, false);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField(52, nowDate, false, false);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, false);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, false, false);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			// Test for millisecond's

			msg.setDateField(52, nowDate, false, null, true);
			// With the last flag true the value gains the .231 millisecond part, regardless of
			// whether the tag is given as int or String.
			assertTrue(expValMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, false, null, true);
			assertTrue(expValMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField(52, nowDate, false, true);
			assertTrue(expValMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, false, true);
			assertTrue(expValMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			// Test with the flag set

			msg.setDateField(52, nowDate, true, null);
			// With the third argument true every overload must produce the shorter expected value,
			// the one without the part appended to build the other expectations, and without
			// milliseconds.
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField(52, nowDate, true, null, false);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, true, null);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, true, null, false);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField(52, nowDate, true);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField(52, nowDate, true, false);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, true);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, true, false);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));
		}
		catch (Exception e) {

			// Logs the cause and fails; a failed assertion is an Error, so it is not caught here.
			logger.error("Error in testMilliseconds", e);
			assertTrue(false);
		}
	}


	/**
	 * Test variants of setDateField that accept a time zone object
	 */
	public void testSetDateFieldWTimeZone() {

		try {
			String expValNoMillisValNoAppendWZToTag = "";
			String expValNoMillisValAppendWZToTag = new StringBuffer()
			        .append(expValNoMillisValNoAppendWZToTag).append("").toString();
			String expValMillisValAppendWZToTag = new StringBuffer()
			        .append(expValNoMillisValAppendWZToTag).append(".231").toString();

			Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			nowCal.set(Calendar.YEAR, 2004);
			nowCal.set(Calendar.MONTH, Calendar.FEBRUARY);
			nowCal.set(Calendar.DATE, 1);
			nowCal.set(Calendar.HOUR_OF_DAY, 12);
			nowCal.set(Calendar.MINUTE, 0);
			nowCal.set(Calendar.SECOND, 3);
			nowCal.set(Calendar.MILLISECOND, 231);
			Date nowDate = nowCal.getTime();

			// The time-zone overloads are expected to produce exactly the same strings as the
			// null-zone calls in the previous test.
			TimeZone tz = TimeZone.getTimeZone("");

			Message msg = new Message();

			// field 52 is the sender time with out milliseconds
			msg.setDateField(52, nowDate, false, tz);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField(52, nowDate, false, tz, false);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, false, tz);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, false, tz, false);
			assertTrue(expValNoMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			// Test for millisecond's

			msg.setDateField(52, nowDate, false, tz, true);
			assertTrue(expValMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, false, tz, true);
			assertTrue(expValMillisValAppendWZToTag.equals(msg.getStringFieldValue("52")));

			// Test with the flag set

			msg.setDateField(52, nowDate, true, tz);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField(52, nowDate, true, tz, false);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, true, tz);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));

			msg.setDateField("52", nowDate, true, tz, false);
			assertTrue(expValNoMillisValNoAppendWZToTag.equals(msg.getStringFieldValue("52")));
		}
		catch (Exception e) {

			logger.error("Error in testSetDateField", e);
			assertTrue(false);
		}
	}


	// Logger
	private ILogger logger = LoggerManager.getLogger(MessageTestCase.class);


	/**
	 * test for logon with signature
	 */
	public void testLogonWithSignature() {

		// Optimized mode is switched off before the message is built and serialised; the static
		// flag then stays off for tests run afterwards.
		Message.setOptimizedMode(false);

		Message msgLogon = getLogon(true);

		try {
			// Full serialisation with a Crypto object; the resulting bytes are compared as a whole
			// string, so any change in field order, values or generated fields breaks the match.
			byte[] bLogon = msgLogon.computeBytes(true, new Crypto());

			String expectedMsg = "";
			logger.info(new String(bLogon));
			logger.info(expectedMsg);

			// Both sides go through platform-default charset decoding, and the test passes only on
			// exact string equality.
			assertTrue(new String(bLogon).equals(expectedMsg));

		}
		catch (Exception ex) {
			logger.error("Error with testLogonWithSignature()", ex);
			assertTrue(false);
		}
	}


	/**
	 * test for logon with out signature
	 */
	public void testLogonWithoutSignature() {

		Message.setOptimizedMode(false);
		Message msgLogon = getLogon(false);

		try {
			byte[] bLogon = msgLogon.computeBytes(true, new Crypto());

			String expectedMsg = "";
			logger.info(new String(bLogon));
			logger.info(expectedMsg);

			assertTrue(new String(bLogon).equals(expectedMsg));

		}
		catch (Exception ex) {
			logger.error("Error with testSendMessagesWithoutSignature()", ex);
			assertTrue(false);
		}

	}


	/**
	 * 
	 * @param append Whether append signature
	 * @return Message object
	 */
	private Message getLogon(boolean append) {

		// Builds a logon whose trailer fields depend on the flag; the two signature tests compare
		// its serialised form against their own expected strings.
		Message msgLogon = new Message("");

		// Head
		msgLogon.setField("8", "FIX.4.2");
		msgLogon.setField("49", "560");
		msgLogon.setField("50", "EXAMPLE-BRK001");
		msgLogon.setField("56", "");
		msgLogon.setField("34", "1");
		// Tag 52 is set per branch, so each variant matches the expected string of its own test.
		if (append)
			msgLogon.setField("52", "");
		else
			msgLogon.setField("52", "");

		// Body
		msgLogon.setField("108", 30);
		msgLogon.setField("98", 0);

		String password = "";
		// Tag 95 is derived from the password's length, so it stays consistent with tag 96
		// whatever the password is.
		msgLogon.setField("95", password.length());
		msgLogon.setField("96", password);

		// Trailer
		if (append) {
			String signature = "";
			// Same pairing in the trailer: tag 93 holds the length of the tag 89 value and is set
			// only when the flag is true.
			msgLogon.setField("93", signature.length());
			msgLogon.setField("89", signature);
		}

		return msgLogon;
	}


	/**
	 * test for app message with signature
	 */
	public void testAppMessageWithSignature() {

		Message.setOptimizedMode(false);
		// Same check as the logon tests but for an order built by getOrder, with optimized mode
		// switched off first.
		Message msgPass = getOrder(true);

		try {
			byte[] bPass = msgPass.computeBytes(true, new Crypto());

			String expectedMsg = "";

			logger.info(new String(bPass));
			logger.info(expectedMsg);

			assertTrue(new String(bPass).equals(expectedMsg));
		}
		catch (Exception ex) {
			logger.error("Error with testSendMessagesWithSignature()", ex);
			assertTrue(false);
		}
	}


	/**
	 * test for app message with out signature
	 */
	public void testAppMessageWithoutSignature() {

		Message.setOptimizedMode(false);
		Message msgPass = getOrder(false);

		try {
			byte[] bPass = msgPass.computeBytes(true, new Crypto());

			String expectedMsg = "";
			logger.info(new String(bPass));
			logger.info(expectedMsg);

			assertTrue(new String(bPass).equals(expectedMsg));

		}
		catch (Exception ex) {
			logger.error("Error with testSendMessagesWithoutSignature()", ex);
			assertTrue(false);
		}

	}


	/**
	 * 
	 * @param append Whether append signature
	 * @return Message object
	 */
	private Message getOrder(boolean append) {

		// Builds an order message; the flag decides whether the trailer length and value pair (93,
		// 89) is added.
		Message msgPass = new Message("");

		// Head
		msgPass.setField("8", "FIX.4.2");
		msgPass.setField("49", "560");
		msgPass.setField("50", "EXAMPLE-BRK001");
		msgPass.setField("56", "");
		msgPass.setField("34", "2");
		if (append)
			msgPass.setField("52", "");
		else
			msgPass.setField("52", "");


		//Body
		msgPass.setField("40", "2");
		// The int and double overloads of setField are used here, so the expected bytes also
		// depend on how these numbers are turned into text.
		msgPass.setField("38", 1000);
		msgPass.setField("44", 1.23);
		msgPass.setField("55", "");
		msgPass.setField("54", "1");
		// Trailer
		if (append) {
			String signature = "";
			msgPass.setField("93", signature.length());
			msgPass.setField("89", signature);
		}

		return msgPass;

	}

}
