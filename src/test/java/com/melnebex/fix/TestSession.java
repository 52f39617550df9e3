package com.melnebex.fix;

import com.melnebex.fix.connection.NullConnection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.event.ExceptionThrownEvent;
import com.melnebex.fix.event.ISessionStatusEventListener;
import com.melnebex.fix.event.LoggedOnStatusEvent;
import com.melnebex.fix.exception.CryptoException;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.exception.NonFatalProtocolException;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.manager.SessionManager;
import com.melnebex.fix.message.EmailMessage;
import com.melnebex.fix.message.ExecutionMessage;
import com.melnebex.fix.message.Field;
import com.melnebex.fix.message.GapFillMessage;
import com.melnebex.fix.message.LogonMessage;
import com.melnebex.fix.message.LogoutMessage;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.ResendMessage;
import com.melnebex.fix.message.SequenceResetMessage;
import com.melnebex.fix.message.SingleOrderMessage;
import com.melnebex.fix.message.TestRequestMessage;
import com.melnebex.fix.util.FIXVersion;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.CSEventObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Tests for Session
 *
 */
public class TestSession extends TestCase {

    // ---- private data ---------------------------------------
    boolean hadHeartbeat = false;
    private Vector sentMessages = new Vector<>();
    private Session session = null;
    /**
     * Starts at 8, the same value session.getLoggedOnState() reports after a pass-through logon is
     * answered with a logout.
     */
    private int loggedOnStatus = 8;
    private Object loggedOnStatusLock = new Object();
    private ISessionManager sessionManager = null;
    private Crypto crypto = null;
    private Throwable t = null;
    /**
     * Upper bound in milliseconds for each wait on sent messages or on a logged-on status change.
     */
    private static final long MAX_TIMEOUT = 20000L;

    /**
     * Ctor
     */
    public TestSession(String name) {
        super(name);
    }

    /**
     * This method is called before a test is executed.
     */
    protected void setUp() throws Exception {
        super.setUp();
        session = new MySession(this);
        sessionManager = new MySessionManager(this);
        // Kept so simulated incoming messages are encoded with the session's own Crypto.
        crypto = session.getCrypto();
        session.addSessionStatusEventListener(new ISessionStatusEventListener() {

            /**
             * Records thrown exceptions and logged on status changes
             */
            public void onEvent(CSEventObject eventObj) throws Exception {
                if (eventObj instanceof ExceptionThrownEvent) {
                    ExceptionThrownEvent ev = (ExceptionThrownEvent) eventObj;
                    // Held until checkForException rethrows it on the test thread; a later
                    // exception replaces one not yet checked.
                    t = ev.getException();
                } else if (eventObj instanceof LoggedOnStatusEvent) {
                    LoggedOnStatusEvent ev = (LoggedOnStatusEvent) eventObj;
                    synchronized (loggedOnStatusLock) {
                        loggedOnStatus = ev.getLogonEventType();
                        // Written under the same lock waitForLoggedOnStatusChange and
                        // getLoggedOnStatus read it with; notify wakes the waiting test thread.
                        loggedOnStatusLock.notify();
                    }
                }
            }
        });
    }

    /**
     * This method is called after a test is executed.
     */
    protected void tearDown() throws Exception {
        hadHeartbeat = false;
        session = null;
        sessionManager = null;
        crypto = null;
        super.tearDown();
    }

    /**
     * If a resend request is given by the other side for a range of messages or
     * there is a gap in the messages received, there should be a response with
     * single gap fill message to span the entire range, where there are no
     * messages that should be resent.
     */
    public void testGapFillResponse() throws Exception {
        // Incoming numbers are expected from 100 and outgoing ones start at 10, so the logon goes
        // out as 10 and the resend request as 11.
        session.start(100, 10);
        LogonMessage logon = new LogonMessage();
        session.send(logon);
        waitForOneSentMessage();

        int i = 110;
        Message msg = new LogonMessage();
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        msg = waitForOneSentMessage();
        // Resend request (MsgType "2") spanning 100 to 109, everything before the logon that
        // arrived at 110.
        assertEquals("2", msg.getMsgType());
        assertEquals(100, msg.getIntegerFieldValue("7"));
        assertEquals(109, msg.getIntegerFieldValue("16"));

        msg = new ResendMessage(1, 9);
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        msg = waitForOneSentMessage();
        // One gap fill (MsgType "4") covers 1 to 9 and names 10, one past the requested end, as
        // NewSeqNo.
        assertEquals("4", msg.getMsgType());
        assertEquals(1, msg.getIntegerFieldValue("34"));
        assertEquals(10, msg.getIntegerFieldValue("36"));
    }

    /**
     * Tests that heartbeats are sent and received properly.
     */
    public void testHeartbeat() throws Exception {
        // set the heartbeat interval to every second
        session.setHeartbeatInterval(1L);
        session.start();
        hadHeartbeat = false;

        // Should be logged on
        for (int i = 0; i < 10; i++) {
            // Ten half-second sleeps leave about 5 seconds idle, several 1-second heartbeat
            // intervals.
            Thread.sleep(500);
        }

        // At least one heartbeat should have been exchanged
        assertTrue(hadHeartbeat);

        // Now send a bunch of messages to make sure that we can suppress
        // heartbeats
        for (int i = 0; i < 10; i++) {
            SingleOrderMessage so = new SingleOrderMessage("1", "1", "CREATIVE",
                    "1234", "1");
            // An order every 500 ms keeps outbound traffic inside each 1-second interval.
            session.send(so);
            Thread.sleep(500);
        }

        // Now wait a bunch of time and see there is no new Heartbeat sent.
        hadHeartbeat = false;
        // The flag is cleared only after the first batch, so a heartbeat already due when the
        // orders started does not count against this batch.
        for (int i = 0; i < 10; i++) {
            SingleOrderMessage so = new SingleOrderMessage("1", "1", "CREATIVE",
                    "1234", "1");
            session.send(so);
            Thread.sleep(500);
        }

        assertFalse(hadHeartbeat);
    }

    /**
     * A resend request can be in force when an out of sequence message is
     * received. In this case, there should be no resend request generated.
     */
    public void testOutOfSeqDuringResendRequest() throws Exception {
        session.start(100, 10);
        LogonMessage logon = new LogonMessage();
        session.send(logon);
        waitForOneSentMessage();

        int i = 110;
        Message msg = new LogonMessage();
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        // heartbeat every second
        session.setHeartbeatInterval(1L);

        // The logon at 110 against an expected 100 triggers a resend request for 100 to 109.
        msg = waitForOneSentMessage();
        assertEquals("2", msg.getMsgType());
        assertEquals(100, msg.getIntegerFieldValue("7"));
        assertEquals(109, msg.getIntegerFieldValue("16"));

        // skip a message
        msg = new ExecutionMessage();
        msg.setField(34, i++);
        // Arrives as 111 while the resend request for 100 to 109 is still outstanding; no second
        // resend request is expected for it.
        simulateIncomingMessage(msg);

        // resend all messages
        msg = new GapFillMessage(100, 110);
        msg.setField(43, "Y");
        simulateIncomingMessage(msg);

        // should get logon
        msg = session.getMessage();
        assertEquals("A", msg.getMsgType());

        // Should get resend request for new message
        try {
            session.getMessage();
            fail("Should have thrown an exception");
        } catch (NonFatalProtocolException e) {
            // EXPECTED
        }
        msg = session.getMessage();
        assertEquals("8", msg.getMsgType());
        // After the logon at 110 and the execution at 111, the next expected incoming number is
        // 112.
        assertEquals(112, session.getInMsgSeqNum());

        // skip another message
        msg = new ExecutionMessage();
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        // should not be a resend request
        msg = session.getMessage();
        assertEquals("8", msg.getMsgType());

        // should get heartbeat
        msg = waitForOneSentMessage();
        // The 1-second interval set earlier makes a Heartbeat the next outbound message once
        // nothing else is pending.
        assertEquals("0", msg.getMsgType());
    }

    /**
     * If the counter party's logon sequence number is too high, there should be
     * a resend request. If we subsequently receive a gap fill, we should then
     * become valid again.
     */
    public void testLogonSeqNumTooHigh() throws Exception {
        session.start(100, 10);
        LogonMessage logon = new LogonMessage();
        session.send(logon);
        waitForOneSentMessage();

        int i = 110;
        Message msg = new LogonMessage();
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        // heartbeat every second
        session.setHeartbeatInterval(1L);

        msg = waitForOneSentMessage();
        assertEquals("2", msg.getMsgType());
        assertEquals(100, msg.getIntegerFieldValue("7"));
        assertEquals(109, msg.getIntegerFieldValue("16"));

        // resend all messages
        msg = new GapFillMessage(100, 110);
        simulateIncomingMessage(msg);
        // Gives the session time to apply the gap fill before the next message arrives.
        Thread.sleep(100);

        // skip a message
        msg = new ExecutionMessage();
        msg.setField(34, i++);
        // With the gap filled to 110, the execution at 111 is in sequence, so no new resend
        // request goes out and the next outbound message is the heartbeat.
        simulateIncomingMessage(msg);

        // should be heartbeat
        Thread.sleep(100);
        msg = waitForOneSentMessage();
        assertEquals("0", msg.getMsgType());
    }

    /**
     * If the counter party's logon sequence number is too high, there should be
     * a resend request. If we subsequently receive a gap fill, we should then
     * become valid again. Here the sequence reset is asking us to move forward.
     */
    public void testLogonSeqNumTooHighOnBothSides() throws Exception {
        session.start(100, 10);
        LogonMessage logon = new LogonMessage();
        session.send(logon);
        waitForOneSentMessage();

        int i = 110;
        Message msg = new LogonMessage();
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        msg = waitForOneSentMessage();
        assertEquals("2", msg.getMsgType());
        assertEquals(100, msg.getIntegerFieldValue("7"));
        assertEquals(109, msg.getIntegerFieldValue("16"));

        // get all messages and skip to a very high sequence number
        msg = new ResendMessage(1, 999999);
        msg.setField(34, i++);
        simulateIncomingMessage(msg);
        msg = waitForOneSentMessage();
        assertEquals("4", msg.getMsgType());
        assertEquals(1, msg.getIntegerFieldValue("34"));
        // The request reaches 999999 but only up to 11 has been sent (logon 10, resend request
        // 11), so the gap fill stops at NewSeqNo 12.
        assertEquals(12, msg.getIntegerFieldValue("36"));

        // Now force us forward
        msg = new SequenceResetMessage(110);
        // Moves the expected incoming number forward to 110; the reset's own MsgSeqNum of 100 is
        // below that.
        msg.setField(34, 100);
        simulateIncomingMessage(msg);
    }

    /**
     * If the counter party's logon sequence number is too high, there should be
     * a resend request. If we subsequently receive a gap fill, we should then
     * become valid again. Here the sequence reset is asking us to move forward.
     * ProcessSkippedMessages is enabled.
     */
    public void testLogonSeqNumTooHighOnBothSidesProcessSkippedMessages()
            throws Exception {
        session.start(100, 10);
        session.setDialectProcessSkippedMessages(true);
        LogonMessage logon = new LogonMessage();
        session.send(logon);
        waitForOneSentMessage();

        int i = 110;
        Message msg = new LogonMessage();
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        msg = waitForOneSentMessage();
        assertEquals("2", msg.getMsgType());
        assertEquals(100, msg.getIntegerFieldValue("7"));
        assertEquals(109, msg.getIntegerFieldValue("16"));

        // get all messages and skip to a very high sequence number
        msg = new ResendMessage(1, 999999);
        msg.setField(34, i++);
        simulateIncomingMessage(msg);
        msg = waitForOneSentMessage();
        assertEquals("4", msg.getMsgType());
        assertEquals(1, msg.getIntegerFieldValue("34"));
        assertEquals(12, msg.getIntegerFieldValue("36"));

        // Now force us forward
        msg = new SequenceResetMessage(112);
        // Moves the expected incoming number to 112, matching i after the logon at 110 and resend
        // request at 111, so the order below at 112 is in sequence.
        msg.setField(34, 100);
        simulateIncomingMessage(msg);

        msg = new SingleOrderMessage("1", "1", "CREATIVE", "1234", "1");
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        SingleOrderMessage order = new SingleOrderMessage("1", "1", "CREATIVE", "1234", "1");
        session.send(order);
        msg = waitForOneSentMessage();
        Thread.sleep(5000);
    }

    /**
     * If the counter party's logon sequence number is too low, there should be
     * a logout.
     */
    public void testLogonSeqNumTooLow() throws Exception {
        session.start(100, 100);
        LogonMessage logon = new LogonMessage();
        session.send(logon);
        waitForOneSentMessage();

        Message msg = new LogonMessage();
        msg.setField(34, 1);
        simulateIncomingMessage(msg);

        msg = waitForOneSentMessage();
        // Expected incoming is 100, so a logon at 1 is answered with a logout (MsgType "5") whose
        // text names both numbers.
        assertEquals("5", msg.getMsgType());
        assertTrue(msg.getStringFieldValue("58").startsWith(
                "MsgSeqNum too low, expecting 100 but received 1"));
    }

    /**
     * With FIX 4.2, a missing encoding field is a parsing error and the
     * message should be rejected back to the other side, naming the offending
     * tag and message type.
     */
    public void testMissingEncodingPost42() throws Exception {
        int i = 1;
        session.setFixVersion("4.2");
        session.start();

        Message msg = new EmailMessage();
        msg.setField(34, i++);
        msg.setField("357", "john was here");
        msg.computeBytes(true, crypto);
        try {
            // Field 357 with no encoding field makes parsing throw MessageException; passing it to
            // update makes the session answer as for a bad incoming message.
            msg.parseBytes();
        } catch (MessageException e) {
            session.update(null, e);

            msg = waitForOneSentMessage();
            assertNotNull(msg);
            assertEquals("3", msg.getMsgType());
            // RefSeqNum is 1, the MsgSeqNum given to the message; RefTagID and RefMsgType below
            // point at field 357 and the email type "C".
            assertTrue(msg.getStringFieldValue("45").equals("1"));
            assertTrue(msg.getStringFieldValue("58").startsWith(
                    "612 No MessageEncoding field present for Encoded field"));
            assertTrue(msg.getStringFieldValue("371").equals("357"));
            assertTrue(msg.getStringFieldValue("372").equals("C"));
            return;
        }

        // Reached only when parseBytes does not throw.
        fail("Expected MessageException but not thrown");
    }

    /**
     * Prior to FIX 4.2, the encoding fields are not required. However, if they
     * are missing then we have a parsing error and the message should be
     * rejected back to the other side.
     */
    public void testMissingEncodingPre42() throws Exception {
        int i = 1;
        session.start();

        Message msg = new EmailMessage();
        msg.setField(34, i++);
        msg.setField("357", "john was here");
        msg.computeBytes(true, crypto);
        try {
            msg.parseBytes();
        } catch (MessageException e) {
            session.update(null, e);

            msg = waitForOneSentMessage();
            assertEquals("3", msg.getMsgType());
            assertTrue(msg.getStringFieldValue("45").equals("1"));
            assertTrue(msg.getStringFieldValue("58").startsWith(
                    "612 No MessageEncoding field present for Encoded field"));
            return;
        }

        fail("Expected MessageException but not thrown");
    }

    /**
     * If we receive a resend request for already sent messages, we should send
     * a gap fill. If we receive a request reaching into future messages, it
     * should be rejected and followed by a logout.
     */
    public void testResendRequestForFutureMessages() throws Exception {
        session.start(33, 5);
        LogonMessage logon = new LogonMessage();
        session.send(logon);
        waitForOneSentMessage();

        int i = 33;
        Message msg = new LogonMessage();
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        // Status 3 is reached once the logon exchange completes, so the resend requests below are
        // handled on a logged-on session.
        waitForLoggedOnStatusChange(3);

        msg = new ResendMessage(3, 4);
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        msg = waitForOneSentMessage();
        // Requested 3 to 4 is answered with one gap fill from 3 to NewSeqNo 5, the number the
        // logon went out with.
        assertEquals("4", msg.getMsgType());
        assertEquals(3, msg.getIntegerFieldValue("34"));
        assertEquals(5, msg.getIntegerFieldValue("36"));

        msg = new ResendMessage(6, 20);
        msg.setField(34, i++);
        simulateIncomingMessage(msg);

        Message[] msgs = waitForSentMessages(2);

        msg = msgs[0];
        assertEquals("3", msg.getMsgType());
        // The gap fill reused 3 and took no new outgoing number, so the reject follows the logon
        // at 5 as 6 and the logout as 7.
        assertEquals(6, msg.getIntegerFieldValue("34"));
        // i was incremented past the rejected request, so i - 1 = 35 is its number: logon 33,
        // first request 34, second 35.
        assertEquals(i - 1, msg.getIntegerFieldValue("45"));

        msg = msgs[1];
        assertEquals("5", msg.getMsgType());
        assertEquals(7, msg.getIntegerFieldValue("34"));
    }

    /**
     * Tests setting the session manager
     */
    public void testSetSessionManager() throws Exception {
        session.setSessionManager(sessionManager);
        session.start();
        int i = 1;
        Message msg = new ExecutionMessage();
        msg.setField(34, i++);
        // Passes if delivering an execution report with the manager set throws nothing on this
        // thread.
        simulateIncomingMessage(msg);
    }

    /**
     * Is true if milliseconds are present
     */
    private boolean hasMilliseconds(String timestamp) {
        if (timestamp == null) {
            return false;
        }

        // Second precision gives 17 characters; milliseconds add a '.' at index 17 and three
        // digits, 17 + 1 + 3 = 21.
        if (timestamp.length() != 21) {
            return false;
        }

        if (timestamp.charAt(17) != '.') {
            return false;
        }

        try {
            // Only the characters after the dot are checked to be numeric.
            Integer.parseInt(timestamp.substring(18));
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Is true if no milliseconds are present
     */
    private boolean hasNoMilliseconds(String timestamp) {
        if (timestamp == null) {
            return false;
        }

        // Only the 17-character length is checked, not the content.
        if (timestamp.length() != 17) {
            return false;
        }

        return true;
    }

    /**
     * Tests setting use of milliseconds in message timestamps
     */
    public void testUseDateMilliseconds() throws Exception {
        session.setUseDateMilliseconds(true);
        session.start();

        // We should send logon message
        LogonMessage logon = new LogonMessage();
        session.send(logon);
        Thread.sleep(100);
        Message msg = waitForOneSentMessage();

        // Should have sending date with milliseconds
        assertTrue(hasMilliseconds(msg.getStringFieldValue("52")));

        // get a message back
        msg = new LogonMessage();
        msg.setField("34", 1);
        simulateIncomingMessage(msg);

        // send a single order
        msg = new Message("D");
        msg.setField("55", "IBM");
        msg.setField("38", 1000);
        msg.setField("40", "1");
        session.send(msg);

        msg = waitForOneSentMessage();
        // Should have sending date with milliseconds
        assertTrue(hasMilliseconds(msg.getStringFieldValue("52")));

        // now ask for message 2 to be resent
        msg = new Message("2");
        // Asks for 2 to 2: the logon went out as 1 and the order as 2; MsgSeqNum 2 follows the
        // incoming logon at 1.
        msg.setField("34", 2);
        msg.setField("7", 2);
        msg.setField("16", 2);
        simulateIncomingMessage(msg);

        // should get the order resent with original sending time in milliseconds
        msg = waitForOneSentMessage();
        assertEquals("D", msg.getMsgType());
        // The resent order carries OrigSendingTime (122), which has to keep the millisecond format
        // of the original send.
        assertTrue(hasMilliseconds(msg.getStringFieldValue("122")));
    }

    /**
     * Tests setting use of milliseconds in message timestamps
     */
    public void testDontUseDateMilliseconds() throws Exception {
        // don't set this, make sure the default is to not send them
        session.start();

        // We should send logon message
        Message logon = new LogonMessage();
        session.send(logon);
        // The check below reads SendingTime from the object passed to send, so it relies on send
        // setting the field on that object.
        waitForOneSentMessage();

        // Should not have sending date with milliseconds
        assertTrue(hasNoMilliseconds(logon.getStringFieldValue("52")));

        // get a message back
        Message msg = new LogonMessage();
        msg.setField("34", 1);
        simulateIncomingMessage(msg);

        // send a single order
        msg = new Message("D");
        msg.setField("55", "IBM");
        msg.setField("38", 1000);
        msg.setField("40", "1");
        session.send(msg);

        msg = waitForOneSentMessage();
        // Should not have sending date with milliseconds
        assertTrue(hasNoMilliseconds(msg.getStringFieldValue("52")));

        // now ask for message 2 to be resent
        msg = new Message("2");
        msg.setField("34", 2);
        msg.setField("7", 2);
        msg.setField("16", 2);
        simulateIncomingMessage(msg);

        // should get the order resent with original sending time without milliseconds
        msg = waitForOneSentMessage();
        assertEquals("D", msg.getMsgType());
        assertTrue(hasNoMilliseconds(msg.getStringFieldValue("122")));
    }

    /**
     * Tests unsolicited poss dups
     */
    public void testUnsolicitedPossDups() throws Exception {
        // Each doPossDupTest call sends one order and checks its MsgSeqNum against the first
        // argument, so the calls must stay in this order with nothing else sent between them; no
        // logon is sent, so the first order goes out as 1.
        session.start();

        // Basic case. No PossDupFlag or PossResend set, none should be sent.
        doPossDupTest("1", false, false, true, false, false, false, true, false);

        // cases where strict mode is on and flags are already present.
        doPossDupTest("2", true, true, true, false, false, false, false, true);
        // With strict mode on, a PossDupFlag of Y is removed and replaced by PossResend Y whatever
        // PossResend was set to (cases 2, 4, 5); a PossDupFlag of N is removed and no PossResend
        // is added (case 3).
        doPossDupTest("3", true, false, false, false, false, false, true, false);
        doPossDupTest("4", true, true, true, false, true, false, false, true);
        doPossDupTest("5", true, true, true, false, true, true, false, true);

        // cases where strict mode is false and flags are already present.
        session.setStrictMode(false);
        // With strict mode off, PossDupFlag Y and any PossResend given go out as set (cases 7, 9,
        // 10); a PossDupFlag of N is still removed (case 8).
        doPossDupTest("6", false, false, true, false, false, false, true, false);
        doPossDupTest("7", true, true, false, true, false, false, true, false);
        doPossDupTest("8", true, false, false, false, false, false, true, false);
        doPossDupTest("9", true, true, false, true, true, false, false, false);
        doPossDupTest("10", true, true, false, true, true, true, false, true);
    }

    /**
     * Sends an order with the given flags and checks the flags of the sent
     * message
     */
    private void doPossDupTest(String seq, boolean setPoss, boolean poss,
            boolean expect, boolean expectPoss, boolean setResend,
            boolean resend, boolean expectResend, boolean expectResendVal)
            throws Exception {
        Message msg = new Message("D");
        msg.setField("55", "IBM");
        msg.setField("38", 1000);
        msg.setField("40", "1");

        if (setPoss) {
            msg.setValue(43, poss ? "Y"
                    : "N");
        }
        if (setResend) {
            msg.setValue(97, resend ? "Y"
                    : "N");
        }

        // send a single order
        session.send(msg);

        // check the sent message
        msg = waitForOneSentMessage();
        assertEquals(seq, msg.getStringFieldValue("34"));

        // expect true means PossDupFlag (43) must be absent, otherwise present with value
        // expectPoss; expectResend and expectResendVal do the same for PossResend (97).
        if (expect) {
            assertNull(msg.getField(43));
        } else {
            assertNotNull(msg.getField(43));
            assertEquals(expectPoss, msg.getBooleanFieldValue(43));
        }

        if (expectResend) {
            assertNull(msg.getField(97));
        } else {
            assertNotNull(msg.getField(97));
            assertEquals(expectResendVal,
                         msg.getBooleanFieldValue(97));
        }
    }

    public void testLogonPassthrough() throws Exception {
        testLogonPassThroughInternal(0);
    }

    public void testLogonPassthroughWithGap() throws Exception {
        testLogonPassThroughInternal(1);
    }

    public void testLogonPassthroughWithReject() throws Exception {
        testLogonPassThroughInternal(2);
    }

    /**
     * testType 0 completes logon normally, 1 sends the incoming logon at 5 so a resend request for
     * 1 to 4 follows our logon, and 2 answers the logon with a logout.
     */
    private void testLogonPassThroughInternal(int testType) throws Exception {
        session.setLogonPassThroughEnabled(true);
        session.start();

        // No status event has fired yet, so the field still holds its initial 8.
        assertEquals(8, getLoggedOnStatus());

        // get logon
        int seqNum = 1;
        if (testType == 1) {
            seqNum = 5;
        }
        Message msg = new LogonMessage();
        msg.setField(34, seqNum);
        msg.setField(8, FIXVersion.FIX_4_1.toString());
        simulateIncomingMessage(msg);

        // should get logon back
        msg = session.getMessage();
        assertEquals("A", msg.getMsgType());
        assertEquals(1, getLoggedOnStatus());

        if (testType == 0 || testType == 1) {
            // now start ok by sending one back
            LogonMessage logon = new LogonMessage();
            session.send(logon);

            // The gap case expects two messages: our logon first, then the resend request.
            Message[] msgs = waitForSentMessages(testType == 1 ? 2 : 1);
            waitForLoggedOnStatusChange(3);

            msg = msgs[0];

            assertEquals("A", msg.getMsgType());
            assertTrue(session.isLoggedOn());

            if (testType == 1) {
                msg = msgs[1];
                assertEquals("2", msg.getMsgType());
                assertEquals(1, msg.getIntegerFieldValue(7));
                // The logon arrived as 5 with 1 expected, so the request covers 1 to seqNum - 1 =
                // 4.
                assertEquals(seqNum - 1, msg.getIntegerFieldValue(16));
            }
        } else {
            // now fail and send logout instead
            LogoutMessage logout = new LogoutMessage("Go away");
            session.send(logout);

            msg = waitForOneSentMessage();
            // Status 4 follows the logout; the session state then reads 8, as before logon.
            waitForLoggedOnStatusChange(4);

            assertEquals(8, session.getLoggedOnState());
            assertFalse(session.isLoggedOn());
        }
    }

    /**
     * Test sequence reset reset in version 4.0
     */
    public void testSequenceResetReset() throws Exception {
        session.start(3492, 2135);

        // Message #1
        Message logon = new LogonMessage();
        logon.setField(108, 30);
        logon.setField(8, "FIX.4.0");
        session.send(logon);
        // Each sleep lets the session process a step before the next one; the checks at the end
        // depend on them.
        Thread.sleep(500);

        // Message #2
        logon = new LogonMessage();
        logon.setField(34, 3492);
        logon.setField(108, 30);
        logon.setField(8, "FIX.4.0");
        simulateIncomingMessage(logon);
        Thread.sleep(100);

        // Message #3
        TestRequestMessage test = new TestRequestMessage();
        test.setField(34, 3493);
        test.setField(8, "FIX.4.0");
        simulateIncomingMessage(test);
        Thread.sleep(500);

        // Message #4
        SequenceResetMessage sr = new SequenceResetMessage();
        sr.setField(34, 3494);
        sr.setField(36, 3494);
        // Sequence reset without GapFillFlag, NewSeqNo equal to its own MsgSeqNum; after the logon
        // at 3492 and test request at 3493, the reset sets the expected number to 3494 instead of
        // advancing it to 3495.
        simulateIncomingMessage(sr);
        Thread.sleep(500);
        // Rethrows any exception the session reported through the listener, so a failure inside
        // the session fails the test here.
        checkForException();
        assertEquals(3494, session.getInMsgSeqNum());
    }

    /**
     * Tests DIALECT_INSERT_CUSTOM_FIELDS_IN_HEADER
     */
    public void testDialectInsertCustomFieldsInHeader() throws Exception {
        // Set the key
        session.setDialectInsertCustomFieldsInHeader("5006=1");
        session.start();

        // Message #1
        LogonMessage logon = new LogonMessage();
        // should have been inserted in send()
        session.send(logon);
        Message msg = waitForOneSentMessage();
        // The custom header field 5006 is added to session-level and application messages alike.
        assertEquals("1", msg.getStringFieldValue(5006));

        // Message #2
        msg = new Message("D");
        msg.setField("55", "IBM");
        msg.setField("38", 1000);
        msg.setField("40", "1");

        // Make sure the key was inserted into the message before it was sent
        session.send(msg);
        msg = waitForOneSentMessage();
        assertEquals("1", msg.getStringFieldValue(5006));
    }

    /**
     * Tests DIALECT_ALWAYS_SEND_POSSDUPFLAG_AND_ORIG_SENDINGTIME
     */
    public void testDialectAlwaysSendPossDupFlagAndOrigSendingTime()
            throws Exception {
        // Set this value
        session.setDialectAlwaysSendPossDupFlagAndOrigSendingTime(true);
        session.start();

        // Message #1
        LogonMessage logon = new LogonMessage();
        // should have been inserted in send()
        session.send(logon);
        // With the dialect on, even a first logon carries PossDupFlag and OrigSendingTime.
        Message msg = waitForOneSentMessage();
        assertNotNull(msg.getField(43));
        assertNotNull(msg.getField(122));

        // Message #2
        msg = new Message("D");
        msg.setField("55", "IBM");
        msg.setField("38", 1000);
        msg.setField("40", "1");

        // make sure they got inserted before send
        session.send(msg);
        msg = waitForOneSentMessage();
        assertNotNull(msg.getField(43));
        assertNotNull(msg.getField(122));
    }

    /**
     * Tests DIALECT_DO_NOT_SEND_TARGETCOMPID
     */
    public void testDialectDoNotSendTargetCompID() throws Exception {
        // set this key
        session.setDialectDoNotSendTargetCompID(true);
        session.start();

        // Message #1
        LogonMessage logon = new LogonMessage();
        // should have been removed in logon()
        session.send(logon);
        Message msg = waitForOneSentMessage();
        // TargetCompID (56) is left out of the logon as well as application messages.
        assertNull(msg.getField(56));

        // Message #2
        msg = new Message("D");
        msg.setField("55", "IBM");
        msg.setField("38", 1000);
        msg.setField("40", "1");

        // should have been removed from all messages
        session.send(msg);
        msg = waitForOneSentMessage();
        assertNull(msg.getField(56));
    }

    /**
     * Tests DIALECT_ENABLE_SHORT_TESTREQID_FORMAT
     */
    public void testDialectEnableShortTestReqIDFormat() throws Exception {
        // set this key
        session.setDialectEnableShortTestReqIDFormat(true);
        session.start();

        // Message #1
        LogonMessage logon = new LogonMessage();
        session.send(logon);
        waitForOneSentMessage();

        // Message #2
        TestRequestMessage test = new TestRequestMessage();
        session.send(test);
        Message msg = waitForOneSentMessage();

        // the TestReqID should be in the short HHmmss form
        String value = msg.getStringFieldValue(112);
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        // parse throws ParseException when the value does not start with something readable as
        // HHmmss, which fails the test.
        assertNotNull(formatter.parse(value));
    }

    /**
     * Test serializability
     */
    public void testSerialize() throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytesOut);
        // Every non-transient field reachable from a Session has to be Serializable, or
        // writeObject throws NotSerializableException.
        out.writeObject(new Session());
        byte[] bytes = bytesOut.toByteArray();

        ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
        ObjectInputStream oin = new ObjectInputStream(bytesIn);

        Session s2 = (Session) oin.readObject();
        assertNotNull(s2);
    }

    /**
     * Tests DIALECT_POPULATE_LAST_MSG_SEQ_NUM_PROCESSED when feature is turned
     * off
     */
    public void testPopulateLasstMsgSeqNumProcessedDisabled() throws Exception {
        session.setFixVersion("4.2");
        session.start();

        Message logon = new LogonMessage();

        session.send(logon);
        waitForOneSentMessage();

        // Reads the logon object passed to send, not the queued copy, so it relies on send setting
        // fields on that object.
        Field f = logon.getField("369");
        assertNull(f);

        // receive a logon message with seqnum of 1
        Message logonIn = new LogonMessage();
        logonIn.setField("34", 1);
        simulateIncomingMessage(logonIn);

        // now send 2nd one
        Message msg = new Message("D");
        msg.setField("55", "IBM");
        msg.setField("38", 1000);
        msg.setField("40", "1");

        session.send(msg);
        Message rcved = waitForOneSentMessage();

        f = rcved.getField("369");
        assertNull(f);
    }

    /**
     * Tests DIALECT_POPULATE_LAST_MSG_SEQ_NUM_PROCESSED on versions prior to
     * 4.2
     */
    public void testPopulateLasstMsgSeqNumProcessedPriorToFIX42()
            throws Exception {
        // this is FIX 4.0, should be disabled still
        session.setFixVersion("4.0");
        // Even with the option on, FIX 4.0 messages carry no tag 369.
        session.setPopulateLastMsgSeqNumProcessed(true);
        session.start();

        Message logon = new LogonMessage();

        session.send(logon);
        waitForOneSentMessage();

        Field f = logon.getField("369");
        assertNull(f);

        // receive a logon message with seqnum of 1
        Message logonIn = new LogonMessage();
        logonIn.setField("34", 1);
        simulateIncomingMessage(logonIn);

        // now send 2nd one
        Message msg = new Message("D");
        msg.setField("55", "IBM");
        msg.setField("38", 1000);
        msg.setField("40", "1");

        session.send(msg);
        Message rcved = waitForOneSentMessage();

        f = rcved.getField("369");
        assertNull(f);
    }

    /**
     * Tests DIALECT_POPULATE_LAST_MSG_SEQ_NUM_PROCESSED
     */
    public void testPopulateLasstMsgSeqNumProcessed() throws Exception {
        session.setFixVersion("4.3");
        session.setPopulateLastMsgSeqNumProcessed(true);
        session.start();

        Message logon = new LogonMessage();

        session.send(logon);
        waitForOneSentMessage();

        Field f = logon.getField("369");
        assertNotNull(f);
        // LastMsgSeqNumProcessed is 0 before anything is received, and 1 after the incoming logon
        // at 1.
        assertTrue(f.getIntegerFieldValue() == 0);

        // receive a logon message with seqnum of 1
        Message logonIn = new LogonMessage();
        logonIn.setField("34", 1);
        simulateIncomingMessage(logonIn);

        // now send 2nd one
        // this needs a sleep of some sort here so that we can make sure the
        // update of the sequence number gets processed before the 2nd message
        // is sent.
        Thread.sleep(10);
        Message msg = new Message("D");
        msg.setField("55", "IBM");
        msg.setField("38", 1000);
        msg.setField("40", "1");

        session.send(msg);
        Message rcved = waitForOneSentMessage();

        f = rcved.getField("369");
        assertNotNull(f);
        assertTrue(f.getIntegerFieldValue() == 1);
    }

    /**
     * Test sending message for sequence 10 after logon when next expected is 2.
     * The engine should send a resend request for 2 to 9 to catch up.
     */
    public void testMessageWithHigherSeqOnLoggedSession() {
        try {
            session.start(1, 1);
            LogonMessage logon = new LogonMessage();

            session.send(logon);
            assertNotNull(waitForOneSentMessage());

            Message logonIn = new LogonMessage();
            logonIn.setField(34, 1);
            Message reject = null;
            simulateIncomingMessage(logonIn);
            assertNull(reject);

            Message orderIn = new SingleOrderMessage();
            // With the logon at 1 processed, 2 is expected, so 10 leaves a gap of 2 to 9.
            orderIn.setField(34, 10);
            reject = null;
            simulateIncomingMessage(orderIn);

            Message resendReq = waitForOneSentMessage();
            assertNotNull(resendReq);
            assertEquals("2", resendReq.getMsgType());
            assertEquals(2, resendReq.getIntegerFieldValue(7));
            assertEquals(9, resendReq.getIntegerFieldValue(16));
        } catch (Exception e) {
            e.printStackTrace();
            assertTrue("Unexpected exception " + e, false);
        }
    }

    /**
     * Test sending resend request with sequence 10 after logon when next
     * expected is 2. The engine should send a resend request for 2 to 9 to
     * catch up.
     */
    public void testResendRequestWithHigherSeqOnLoggedSession() {
        try {
            session.start(1, 1);
            LogonMessage logon = new LogonMessage();

            session.send(logon);
            assertNotNull(waitForOneSentMessage());

            Message logonIn = new LogonMessage();
            logonIn.setField(34, 1);
            Message reject = null;
            simulateIncomingMessage(logonIn);
            assertNull(reject);

            Message resendReq = new ResendMessage();
            resendReq.setField(34, 10);
            resendReq.setField(7, 5);
            // The gap from 2 to 9 is requested first; the requested range 5 to 8 does not change
            // what goes out first.
            resendReq.setField(16, 8);
            reject = null;
            simulateIncomingMessage(resendReq);

            Message resendReqIn = waitForOneSentMessage();
            assertNotNull(resendReqIn);
            assertEquals("2", resendReqIn.getMsgType());
            assertEquals(2, resendReqIn.getIntegerFieldValue(7));
            assertEquals(9, resendReqIn.getIntegerFieldValue(16));
        } catch (Exception e) {
            e.printStackTrace();
            assertTrue("Unexpected exception " + e, false);
        }
    }

    /**
     * Test sending test request with sequence 10 after logon when next expected
     * is 2. The engine should send a resend request for 2 to 9 to catch up.
     */
    public void testTestRequestWithHigherSeqOnLoggedSession() {
        try {
            session.start(1, 1);
            LogonMessage logon = new LogonMessage();

            session.send(logon);
            assertNotNull(waitForOneSentMessage());

            Message logonIn = new LogonMessage();
            logonIn.setField(34, 1);
            Message reject = null;
            simulateIncomingMessage(logonIn);
            assertNull(reject);

            Message testReqIn = new TestRequestMessage();
            testReqIn.setField(34, 10);
            reject = null;
            simulateIncomingMessage(testReqIn);

            Message resendReqIn = waitForOneSentMessage();
            assertNotNull(resendReqIn);
            assertEquals("2", resendReqIn.getMsgType());
            assertEquals(2, resendReqIn.getIntegerFieldValue(7));
            assertEquals(9, resendReqIn.getIntegerFieldValue(16));
        } catch (Exception e) {
            e.printStackTrace();
            assertTrue("Unexpected exception " + e, false);
        }
    }

    /**
     * Test sending message for sequence 10 before or during logon when next
     * expected is 1
     */
    public void testMessageWithHigherSeqOnNotLoggedSession() {
        try {
            session.start(1, 1);

            Message orderIn = new SingleOrderMessage();
            // Before logon, a higher number is answered with a logout naming the expected 1, not a
            // resend request.
            orderIn.setField(34, 10);
            Message reject = null;
            simulateIncomingMessage(orderIn);

            reject = waitForOneSentMessage();
            assertNotNull(reject);
            assertEquals("5", reject.getMsgType());
            assertTrue(reject.getStringFieldValue("58").startsWith(
                    "Received message with higher MsgSeqNum than expected"
                            + " (1) on NOT LOGGED ON session."));
        } catch (Exception e) {
            e.printStackTrace();
            assertTrue("Unexpected exception " + e, false);
        }
    }

    /**
     * Test sending test request with sequence 10 before or during logon when
     * next expected is 1
     */
    public void testTestRequestWithHigherSeqOnNotLoggedSession() {
        try {
            session.start(1, 1);

            Message testIn = new TestRequestMessage();
            testIn.setField(34, 10);
            Message reject = null;
            simulateIncomingMessage(testIn);

            reject = waitForOneSentMessage();
            assertNotNull(reject);
            assertEquals("5", reject.getMsgType());
            assertTrue(reject.getStringFieldValue("58").startsWith(
                    "Received message with higher MsgSeqNum than expected"
                            + " (1) on NOT LOGGED ON session."));
        } catch (Exception e) {
            e.printStackTrace();
            assertTrue("Unexpected exception " + e, false);
        }
    }

    /**
     * Test sending test request with exact sequence 1 before or during logon
     * when next expected is 1
     */
    public void testTestRequestWithCorrectSeqOnNotLoggedSession() {
        try {
            session.start(1, 1);

            Message testIn = new TestRequestMessage();
            // At the expected number 1, a test request before logon is answered with a Heartbeat
            // ("0").
            testIn.setField(34, 1);
            Message reject = null;
            simulateIncomingMessage(testIn);

            reject = waitForOneSentMessage();
            assertNotNull(reject);
            assertEquals("0", reject.getMsgType());
        } catch (Exception e) {
            e.printStackTrace();
            assertTrue("Unexpected exception " + e, false);
        }
    }

    /**
     * Test sending resend request for sequence 10 before or during logon when
     * next expected is 1
     */
    public void testResendMessageWithHigherSeqOnNotLoggedSession() {
        try {
            session.start(1, 1);

            Message resendIn = new ResendMessage();
            // A resend request before logon falls under the same higher-number rule as any other
            // message.
            resendIn.setField(34, 10);
            resendIn.setField(7, 5);
            resendIn.setField(16, 8);
            Message reject = null;
            simulateIncomingMessage(resendIn);

            reject = waitForOneSentMessage();
            assertNotNull(reject);
            assertEquals("5", reject.getMsgType());
            assertTrue(reject.getStringFieldValue("58").startsWith(
                    "Received message with higher MsgSeqNum than expected"
                            + " (1) on NOT LOGGED ON session."));
        } catch (Exception e) {
            e.printStackTrace();
            assertTrue("Unexpected exception " + e, false);
        }
    }

    /**
     * If there was an exception thrown, throw it in this thread
     */
    private void checkForException() throws Exception {
        if (t != null) {
            // t is cleared before throwing so a later call does not rethrow the same exception;
            // wrapping keeps it as the cause.
            Throwable tt = t;
            t = null;
            throw new Exception(tt);
        }
    }

    /**
     * Queue sent message so we can wait for a certain one.
     */
    private void queueSentMessage(Message msg) {
        synchronized (sentMessages) {
            sentMessages.addElement(msg);
            // Wakes the waiter in waitForSentMessages; the test thread is the only caller that
            // waits on this vector.
            sentMessages.notify();
        }
    }

    /**
     * Wait for a certain number of sent messages
     */
    private Message[] waitForSentMessages(int num) throws InterruptedException {
        Message[] msgs = null;
        synchronized (sentMessages) {
            long timeout = TestSession.MAX_TIMEOUT;
            // The remaining time shrinks by what each wait actually took, so wakeups for earlier
            // messages or spurious wakeups never stretch the total past MAX_TIMEOUT. The timeout >
            // 0 test also keeps wait from being called with 0, which would block with no limit.
            while (sentMessages.size() < num && timeout > 0) {
                long timeNow = System.currentTimeMillis();
                sentMessages.wait(timeout);
                long timeAfter = System.currentTimeMillis();
                timeout -= (timeAfter - timeNow);
            }

            if (sentMessages.size() < num) {
                fail("Timed out waiting for " + num + " messages");
            }

            msgs = new Message[num];
            for (int i = 0; i < num; i++) {
                // Messages are taken from the head, oldest first, and only num of them. Any extra
                // sent messages stay queued for the next wait, so within a test every message a
                // step causes has to be consumed or a later wait sees it instead.
                msgs[i] = (Message) sentMessages.elementAt(0);
                sentMessages.removeElementAt(0);
            }
        }
        return msgs;
    }

    /**
     * Wait for one sent message
     */
    private Message waitForOneSentMessage() throws InterruptedException {
        return waitForSentMessages(1)[0];
    }

    /**
     * Wait for the logged on status to change to the given value
     */
    private void waitForLoggedOnStatusChange(int status)
            throws InterruptedException {
        synchronized (loggedOnStatusLock) {
            long timeout = MAX_TIMEOUT;
            while (loggedOnStatus != status && timeout > 0) {
                long timeNow = System.currentTimeMillis();
                loggedOnStatusLock.wait(timeout);
                long timeAfter = System.currentTimeMillis();
                timeout -= (timeAfter - timeNow);
            }

            if (loggedOnStatus != status) {
                fail("Timed out waiting for logged on status to change "
                        + "to " + status);
            }
        }
    }

    /**
     * Get currently logged on status
     */
    private int getLoggedOnStatus() {
        synchronized (loggedOnStatusLock) {
            return loggedOnStatus;
        }
    }

    /**
     * Simulate an incoming message from the other side
     */
    private void simulateIncomingMessage(Message msg) throws CryptoException {
        // pretend we read a message
        msg.computeBytes(true, crypto);
        // computeBytes runs first so the session receives a message carrying its encoded form, as
        // if read from the connection.
        session.update(null, msg);
    }

    /**
     * MySessionManager
     *
     */
    static class MySessionManager extends SessionManager {
        // ---- private data ---------------------------------------
        private final TestSession testSession;

        // ---- constructors and finalizers ------------------------
        /**
         * Ctor
         */
        MySessionManager(TestSession test) {
            testSession = test;
        }

        // ---- public methods ---------------------------------------
        /**
         * Handles message received event.
         */
        public void processMessage(MessageEvent messageEvent) {
            // Only prints the event; no test asserts on it.
            System.out.println("fired " + messageEvent);
        }
    }

    /**
     * Special session that can watch for the sent message
     *
     */
    static class MySession extends Session {
        // ---- private data ---------------------------------------
        private final TestSession testSession;

        // ---- constructors and finalizers ------------------------
        /**
         * Ctor
         */
        public MySession(TestSession test) throws Exception {
            // Built over a NullConnection; outbound messages are observed through
            // onOutMessageAboutToSend.
            super(new NullConnection(1000000));
            testSession = test;
        }

        // ---- public methods ---------------------------------------
        /**
         * Called just before an out message is about to send
         */
        public void onOutMessageAboutToSend(CSEventObject eventObj,
                Message m, Object state) {
            // Every outbound message passes through here before it is sent, which is how the tests
            // observe what the session writes; the queue feeds waitForSentMessages.
            testSession.queueSentMessage(m);
            System.out.println("> " + m.toString(false));
            // MsgType "0" is a Heartbeat; testHeartbeat reads this flag from the test thread.
            if (m.getMsgType().equals("0")) {
                testSession.hadHeartbeat = true;
            }
        }
    }

}
