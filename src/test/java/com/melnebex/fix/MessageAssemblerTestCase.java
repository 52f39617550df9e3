package com.melnebex.fix;

import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * MessageAssemblerTestCase.
 * 
 */
public class MessageAssemblerTestCase extends TestCase {
    private static ILogger logger = LoggerManager.getLogger(MessageAssemblerTestCase.class);
    private static final String DELIMITER = "\u0001";
    private static final int SUCCESS_UNKNOWN = -1;
    private static final int SUCCESS_TRUE = SUCCESS_UNKNOWN + 1;
    private static final int SUCCESS_FALSE = SUCCESS_TRUE + 1;
    private volatile int success_;
    private volatile boolean done_;


    /**
     * constructor.
     * @param name name.
     */
    public MessageAssemblerTestCase(final String name) {
        super(name);
    }

    private String getMessageBodyDataLengthError(final int lenFudge) {
        final StringBuffer sb = new StringBuffer();
        sb.append("35=8");
        sb.append(DELIMITER);
        sb.append("49=BROKERX");
        sb.append(DELIMITER);
        sb.append("50=DESKX");
        sb.append(DELIMITER);
        sb.append("56=VENUEX");
        sb.append(DELIMITER);
        sb.append("34=00362");
        sb.append(DELIMITER);

        sb.append("90=");
        final String dataField = "q??4n?|77an?=?J???^\\???^??A??^To??)?^Q??^???)??k;G^[^??l^E?ng^_??A??.^@?l?9^H       ?^^????^N=x???:^S??[?^SQ?T??Z   ?b???;???.??^@?^]??$??=????^y? ?^???d?i?^H?##??>Z???Xs????k??3Q[??????0??^C?^G?wt^Aa?^^?vv1!????a??q?r!????? 0K?e?W?f?k^^?4???{????F^Lo?DC^GT^_???*Z??k";
        sb.append(dataField.length() + lenFudge);
        sb.append(DELIMITER);

        sb.append("91=");
        sb.append(dataField);
        sb.append(DELIMITER);

        sb.append("93=");
        final String signatureField = "0^M3o?^^,??[:$??uN";
        sb.append(signatureField.length());
        sb.append(DELIMITER);

        sb.append("89=");
        sb.append(signatureField);

        sb.append(DELIMITER);
        return sb.toString();
    }

    private void testMessage(final boolean optimized) {
        if (logger.isDebugEnabled()) {
            logger.debug("testMessage() called");
        }

        final StringBuffer sb = new StringBuffer();
        sb.append("8=FIX.4.2");
        sb.append(DELIMITER);

        sb.append("9=");
        final String bodyLengthError = getMessageBodyDataLengthError(0);
        sb.append(bodyLengthError.length());
        sb.append(DELIMITER);

        sb.append(bodyLengthError);
        sb.append("10=149");
        sb.append(DELIMITER);

        if (logger.isDebugEnabled()) {
            logger.debug("testing fix message: " + sb);
        }

        final ByteArrayInputStream bis = new ByteArrayInputStream(sb.toString().getBytes());
        final MessageAssembler assembler = new MessageAssembler(bis);
        assembler.setOptimized1Mode(optimized);

        success_ = SUCCESS_UNKNOWN;
        done_ = false;
        assembler.addObserver(
            new Observer() {
                public void update(final Observable observable, final Object arg) {
                    if (arg instanceof Message) {
                        final Message message = (Message) arg;
                        if (logger.isDebugEnabled()) {
                            logger.debug("successfully parsed fix message: " + message.toString(false));
                        }
                        if (success_ == SUCCESS_UNKNOWN) {
                            success_ = SUCCESS_TRUE;
                        }
                    }
                    else {
                        final Exception exception = (Exception) arg;
                        if (logger.isDebugEnabled()) {
                            logger.debug("exception while parsing messages: " + exception);
                        }
                        if (exception instanceof IOException &&
                            exception.getMessage().indexOf("End of message stream") != -1) {
                            done_ = true;
                        }
                        else {
                            success_ = SUCCESS_FALSE;
                        }
                    }
                }
            }
        );
        assembler.go();
        while (! done_) {
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
                ; // ignore
            }
        }
        assertTrue(success_ == SUCCESS_TRUE);
    }

    /**
     * test message.
     */
    public void testMessage() {
        testMessage(false);
        testMessage(true);
    }

    /**
     * In optimized mode a header that arrives over several short reads is kept, not discarded.
     */
    public void testOptimizedSmallReads() throws Exception {
        String body = "35=0" + DELIMITER + "49=A" + DELIMITER + "56=B" + DELIMITER + "34=1" + DELIMITER;
        String msg = "8=FIX.4.2" + DELIMITER + "9=" + body.length() + DELIMITER + body + "10=000" + DELIMITER;
        InputStream in = new FilterInputStream(new ByteArrayInputStream(msg.getBytes())) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 10));
            }
        };
        final BlockingQueue results = new LinkedBlockingQueue();
        MessageAssembler assembler = new MessageAssembler(in);
        assembler.setOptimized1Mode(true);
        assembler.addObserver(new Observer() {
            public void update(Observable o, Object arg) { results.add(arg); }
        });
        assembler.go();
        Object first = results.poll(5, TimeUnit.SECONDS);
        assembler.setOptimized1Mode(false);
        assertTrue("got " + first, first instanceof Message);
    }

    private void doTestIncorrectDataLengthError(final int lenFudge, final boolean optimized) {
        if (logger.isDebugEnabled()) {
            logger.debug("doTestIncorrectDataLengthError(" + lenFudge + ") called");
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("8=FIX.4.2");
        sb.append(DELIMITER);

        sb.append("9=");
        final String bodyLengthError = getMessageBodyDataLengthError(lenFudge);
        sb.append(bodyLengthError.length());
        sb.append(DELIMITER);

        sb.append(bodyLengthError);
        sb.append("10=149");
        sb.append(DELIMITER);

        if (logger.isDebugEnabled()) {
            logger.info("testing fix message: " + sb);
        }

        final ByteArrayInputStream bis = new ByteArrayInputStream(sb.toString().getBytes());
        final MessageAssembler assembler = new MessageAssembler(bis);
        assembler.setOptimized1Mode(optimized);

        assembler.addObserver(
            new Observer() {
                public void update(final Observable observable, final Object arg) {
                    if (arg instanceof Message) {
                        final Message message = (Message) arg;
                        logger.warn("successfully parsed fix message: " + message.toString(false));
                    }
                    else {
                        final Exception exception = (Exception) arg;
                        if (logger.isDebugEnabled()) {
                            logger.debug("exception while parsing messages: " + exception);
                        }
                        if (exception instanceof MessageException) {
                            if (success_ == SUCCESS_UNKNOWN) {
                                success_ = SUCCESS_TRUE;
                            }
                        }
                        else if (exception instanceof IOException &&
                                 exception.getMessage().indexOf("End of message stream") != -1) {
                            done_ = true;
                        }
                        else {
                            success_ = SUCCESS_FALSE;
                        }
                    }
                }
            }
        );
        success_ = SUCCESS_UNKNOWN;
        done_ = false;
        assembler.go();

        while (! done_) {
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
                ; // ignore
            }
        }
        if (success_ == SUCCESS_UNKNOWN) {
            logger.warn("Invalid message was successfully parsed or no message was parsed but no exception was thrown. invalid message: " + sb);
        }
        assertTrue(success_ != SUCCESS_FALSE);
    }

    private void doTestIncorrectMsgLengthError(final int lenFudge, final boolean optimized) {
        if (logger.isDebugEnabled()) {
            logger.debug("doTestIncorrectMsgLengthError(" + lenFudge + ") called");
        }

        final StringBuffer sb = new StringBuffer();
        sb.append("8=FIX.4.2");
        sb.append(DELIMITER);

        sb.append("9=");
        final String msgLengthError = getMessageBodyDataLengthError(0);
        sb.append(msgLengthError.length() + lenFudge);
        sb.append(DELIMITER);

        sb.append(msgLengthError);
        sb.append("10=149");
        sb.append(DELIMITER);

        if (logger.isDebugEnabled()) {
            logger.debug("testing fix message: " + sb);
        }

        final ByteArrayInputStream bis = new ByteArrayInputStream(sb.toString().getBytes());
        final MessageAssembler assembler = new MessageAssembler(bis);
        assembler.setOptimized1Mode(optimized);
        assembler.addObserver(
            new Observer() {
                public void update(final Observable observable, final Object arg) {
                    if (arg instanceof Message) {
                        final Message message = (Message) arg;
                        logger.warn("successfully parsed fix message: " + message.toString(false));
                    }
                    else {
                        final Exception exception = (Exception) arg;
                        if (logger.isDebugEnabled()) {
                            logger.debug("exception while parsing message: " + exception);
                        }
                        if (exception instanceof MessageException) {
                            if (success_ == SUCCESS_UNKNOWN) {
                                success_ = SUCCESS_TRUE;
                            }
                        }
                        else if (exception instanceof IOException &&
                                 exception.getMessage().indexOf("End of message stream") != -1) {
                            done_ = true;
                        }
                        else {
                            success_ = SUCCESS_FALSE;
                        }
                    }
                }
            }
        );
        success_ = SUCCESS_UNKNOWN;
        done_ = false;
        assembler.go();
        while (! done_) {
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
                ; // ignore
            }
        }
        if (success_ == SUCCESS_UNKNOWN) {
            logger.warn("Invalid message was successfully parsed or no message was parsed but no exception was thrown. invalid message: " + sb);
        }
        assertTrue(success_ != SUCCESS_FALSE);
    }

    /**
     * test incorrect length.
     */
    public void testIncorrectMsgLengthTooLow() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectMsgLengthTooLow() called");
        }
        doTestIncorrectMsgLengthError(-1, false);
        doTestIncorrectMsgLengthError(-1, true);
    }

    /**
     * test incorrect length 2.
     */
    public void testIncorrectMsgLengthTooLow2() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectMsgLengthTooLow2() called");
        }
        doTestIncorrectMsgLengthError(-5, false);
        doTestIncorrectMsgLengthError(-5, true);
    }

    /**
     * test incorrect length 3.
     */
    public void testIncorrectMsgLengthTooLow3() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectMsgLengthTooLow3() called");
        }
        doTestIncorrectMsgLengthError(-50, false);
        doTestIncorrectMsgLengthError(-50, true);
    }

    /**
     * test incorrect length 4.
     */
    public void testIncorrectMsgLengthTooHigh() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectMsgLengthTooHigh() called");
        }
        doTestIncorrectMsgLengthError(1, false);
        doTestIncorrectMsgLengthError(1, true);
    }

    /**
     * test incorrect length 5.
     */
    public void testIncorrectMsgLengthTooHigh2() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectMsgLengthTooHigh2() called");
        }
        doTestIncorrectMsgLengthError(5, false);
        doTestIncorrectMsgLengthError(5, true);
    }

    /**
     * test incorrect length 6.
     */
    public void testIncorrectMsgLengthTooHigh3() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectMsgLengthTooHigh3() called");
        }
        doTestIncorrectMsgLengthError(50, false);
        doTestIncorrectMsgLengthError(50, true);
    }

    /**
     * test incorrect data length.
     */
    public void testIncorrectDataLengthTooLow() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectDataLengthTooLow() called");
        }
        doTestIncorrectDataLengthError(-1, false);
        doTestIncorrectDataLengthError(-1, true);
    }

    /**
     * test incorrect data length 2.
     */
    public void testIncorrectDataLengthTooLow2() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectDataLengthTooLow2() called");
        }
        doTestIncorrectDataLengthError(-5, false);
        doTestIncorrectDataLengthError(-5, true);
    }

    /**
     * test incorrect data length 3.
     */
    public void testIncorrectDataLengthTooLow3() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectDataLengthTooLow3() called");
        }
        doTestIncorrectDataLengthError(-50, false);
        doTestIncorrectDataLengthError(-50, true);
    }

    /**
     * test incorrect data length 4.
     */
    public void testIncorrectDataLengthTooHigh() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectDataLengthTooHigh() called");
        }
        doTestIncorrectDataLengthError(1, false);
        doTestIncorrectDataLengthError(1, true);
    }

    /**
     * test incorrect data length 5.
     */
    public void testIncorrectDataLengthTooHigh2() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectDataLengthTooHigh2() called");
        }
        doTestIncorrectDataLengthError(5, false);
        doTestIncorrectDataLengthError(5, true);
    }

    /**
     * test incorrect data length 6.
     */
    public void testIncorrectDataLengthTooHigh3() {
        if (logger.isDebugEnabled()) {
            logger.debug("testIncorrectDataLengthTooHigh3() called");
        }
        doTestIncorrectDataLengthError(50, false);
        doTestIncorrectDataLengthError(50, true);
    }
}
