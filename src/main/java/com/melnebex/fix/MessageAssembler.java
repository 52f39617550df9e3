package com.melnebex.fix;

import com.melnebex.fix.exception.EndOfMessageStreamException;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.message.Message;
import com.melnebex.util.text.number.NumberConversion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

/**
 * <p>
 * Class waits for encoded Fix messages on a input stream and assembles the
 * complete message when available.
 *
 * <p>
 * When a complete message is available, observers of this assembler are notified
 * (using the standard <code>notifyObservers()</code> method inherited from
 * <code>Observable</code>) with an argument being an instance of
 * {@link com.melnebex.fix.message.Message}. If a error of some sort
 * occurs when reading a message from the input stream, Observers are notified
 * with an argument being an instance of one of the
 * {@link com.melnebex.fix.exception.MessageException} subclasses
 * or an <code>IOException</code>.
 *
 */
public class MessageAssembler extends Observable implements Runnable {
    private boolean debugging = false;
    private volatile boolean gotStream = true;
    /**
     * Message currently being assembled
     */
    private Message message = new Message();
    private InputStream pIn;
    private Session session;
    /**
     * Thread object, this creates and
     * runs the message assembly in a seperate thread.
     */
    private Thread thread;
    /**
     * Tag characters used to locate the checksum, begin string and body length fields
     */
    private static final char checkSumTagChar0 = "10".charAt(0);
    private static final char checkSumTagChar1 = "10".charAt(1);
    private static final char beginStringChar = "8".charAt(0);
    private static final char bodyLengthChar = "9".charAt(0);
    /**
     * construction property that can be set by
     * setting the opt1 system property.
     */
    private static boolean optimized1Mode = System.getProperty("opt1") != null;


    // If set to true, no messages will be added to the cache but overall
    // loop will continue to consume messages at an optimal performance rate
    private boolean consume = false;
    private int nLoops = 100000;
    private int count = 0;
    private long startTime = 0L;
    private byte[] consumeBuf = new byte[10000];
    private static boolean reuseMessage = System.getProperty("reuseMessage") != null;

    /**
     * Constructs a message assembler.  The input stream is read and Fix
     * messages are assembled when available in the stream, when this object
     * is invoked as a runnable.
     *
     * @param pInputStream InputStream to retrieve data
     */

    public MessageAssembler(InputStream pInputStream) {

        if (System.getProperty("debug") != null) {
            debugging = true;
        }

        // Set the reference to the input data stream
        pIn = pInputStream;

        // Create the thread that runs this assembler
        thread = new Thread(this, "Fix message assembler");
    }

    /**
     * Read a byte from the input stream and return it.
     *
     * @return the byte read.
     */
    private byte readByte() throws EndOfMessageStreamException, IOException {
        int i = pIn.read();

        if (i == -1) {
            throw new EndOfMessageStreamException();
        }
        else if (debugging) {
            System.out.print(Integer.toHexString(i) + " ");
        }

        return (byte) i;
    }



    /**
     * Append bytes to the given Message objecte until the field delimiter character
     * is found.
     *
     * @param pMsg Message object to append to
     */
    private void readField(Message pMsg) throws EndOfMessageStreamException, IOException, MessageException {
        byte b;
        do {
            b = readByte();
            pMsg.addByte(b);
        }
        while (b != 1);
    }

    private byte[] syncBuffer = new byte[100];
    private int syncBufferIndex = 0;


    private void readFieldToBuffer() throws EndOfMessageStreamException, IOException, MessageException {
        byte b;
        do {
            b = readByte();
            if (syncBufferIndex >= syncBuffer.length) syncBufferIndex = 0;
            syncBuffer[syncBufferIndex++] = b;
        }
        while (b != 1);
    }

    private static final int MIN_FIX_MSG_SIZE = 25;

    private void discardFromSyncBuffer(int n) {
        for (int i = 0; i < syncBufferIndex - n; i++) {
            syncBuffer[i] = syncBuffer[i + n];
        }
        syncBufferIndex -= n;

    }

    private Message readMessageOptimized() throws Exception {
        if (!reuseMessage) message = new Message();
        int bodyLength = 0;
        int bodyStart = 0;
        syncBufferIndex = 0;
        while (true) {
            int n = pIn.read(syncBuffer, syncBufferIndex, MIN_FIX_MSG_SIZE - syncBufferIndex);
            if (n == -1) throw new EndOfMessageStreamException();
            syncBufferIndex += n;
            if (syncBuffer[0] != beginStringChar) {
                discardFromSyncBuffer(1);
                continue;
            }
            int offset = 0;
            bodyLength = 0;
            for (int i = 0; i < syncBufferIndex; i++) {
                if (syncBuffer[i] == 1) {
                    if (offset == 0) {
                        offset = i + 1;
                        continue;
                    } else {
                        bodyStart = i + 1;
                        break;
                    }
                } else {
                    if (offset > 0 && ((i > offset + 1) && syncBuffer[offset] == bodyLengthChar)) {
                        bodyLength *= 10;
                        bodyLength += (syncBuffer[i] - '0');
                    }
                }
            }

            if (bodyLength > 0 && bodyStart > 0) {
                int bodyRead = syncBufferIndex - bodyStart;
                int bodyLeft = bodyLength - bodyRead;
                message.startBytes(bodyLeft, syncBuffer, 0, syncBufferIndex);
                message.addBytes(pIn, bodyLeft + 7);
                byte[] buf = message.getByteBuffer();
                int msgLen = message.getNumMessageBytes();
                if (buf[msgLen - 7] != checkSumTagChar0 || buf[msgLen - 6] != checkSumTagChar1)
                    throw new MessageException(601, "Missing checksum field or bad body length");
                message.parseBytes();
                return message;
            }
            else if (bodyStart > 0) {
                discardFromSyncBuffer(bodyStart);
                bodyStart = 0;
                continue;
            }
            else {
                if (syncBufferIndex >= MIN_FIX_MSG_SIZE) syncBufferIndex = 0;
                continue;
            }

        }

    }

    public void go() {
        if (pIn != null) thread.start();
    }

    /**
     * Observers of this thread receive the message as their argument.
     */
    public void run() {

        do {
            try {
                if (optimized1Mode) {
                    message = readMessageOptimized();
                    setChanged();
                    notifyObservers(message);

                }
                else {
                    if (!reuseMessage) message = new Message();

                    boolean foundHeader = false;
                    int bodyLength = 0;
                    while (!foundHeader) {
                        // Pass over any extraneous bytes in the input stream

                        syncBufferIndex = 0;

                        byte b;
                        do {
                            b = readByte();
                        }
                        while (b != beginStringChar);
                        syncBuffer[syncBufferIndex++] = b;

                        // Get the Fix version
                        readFieldToBuffer();

                        // Get the body length
                        int offset = syncBufferIndex;
                        readFieldToBuffer();

                        // Is this a body length field?
                        foundHeader = syncBuffer[offset] == bodyLengthChar;
                        if (foundHeader) {

                            boolean bufferMessage = true;
                            if (consume && (count != 0)) {
                                bufferMessage = false;
                            }

                            // The field number of this field was 9, so read the body length
                            int len = syncBufferIndex - (offset + 2) - 1;
                            bodyLength = NumberConversion.bytesToPositiveInt(syncBuffer, offset + 2, len);

                            if (!bufferMessage) {
                                int bytesRead = 0;
                                int bytesToRead = 0;
                                while (bytesRead < bodyLength) {
                                    bytesToRead = Math.min(bodyLength - bytesRead, consumeBuf.length);
                                    int readLength = pIn.read(consumeBuf, 0, bytesToRead);
                                    if (readLength == -1) {
                                        throw new EndOfMessageStreamException();
                                    }
                                    else {
                                        bytesRead += readLength;
                                    }
                                }
                            }
                            else {    // Otherwise, call our internal buffer-reading method

                                // Pre-allocate the buffer that will hold the message body,
                                // as well as move the pre-read bytes over
                                message.startBytes(bodyLength, syncBuffer, 0, syncBufferIndex);

                                // Read the entire message body off the stream, according the specified body length
                                message.addBytes(pIn, bodyLength);
                            }

                            if (!bufferMessage) {
                                // Read off the checksum field

                                // We don't need to look at the field body, we just read it and toss it out
                                int bytesRead = 0;
                                int bytesToRead = 0;
                                int totalByte = 7;
                                while (bytesRead < totalByte) {
                                    bytesToRead = (totalByte - bytesRead);
                                    int readLength = pIn.read(consumeBuf, 0, bytesToRead);
                                    if (readLength == -1) {
                                        throw new EndOfMessageStreamException();
                                    }
                                    else {
                                        bytesRead += readLength;
                                    }
                                }
                            }
                            else {      // Otherwise, call our internal buffer-reading method
                                readField(message);
                            }

                            // Do this down here so we don't screw up the debug printout
                            if (debugging) {
                                System.out.println();
                                System.out.println();
                            }

                            // Validate the integrity of the message
                            if (bufferMessage) {
                                byte[] buf = message.getByteBuffer();
                                int msgLen = message.getNumMessageBytes();
                                if ((buf[msgLen - 7] != checkSumTagChar0) ||
                                        (buf[msgLen - 6] != checkSumTagChar1)) {
                                    throw new MessageException(601, "Missing checksum field or bad body length");
                                }
                            }

                            if (consume) {

                                if (count == 0) {
                                    message.parseBytes();
                                    String sendTimeStampStr = message.getStringFieldValue(273);
                                    if (sendTimeStampStr != null) {
                                        long sendtimeStamp = Long.parseLong(sendTimeStampStr);
                                        long now = System.currentTimeMillis();
                                        System.out.println();
                                        System.out.println("Latency check:");
                                        System.out.println("  Current time is " + now + " ms");
                                        System.out.println("  The following received message contains a time stamp of " + sendTimeStampStr + " ms");
                                        System.out.println("    " + message.toString(1));
                                        System.out.println("    " + message.toString(2));
                                        System.out.println("  Latency is difference between now and message timestamp");
                                        System.out.println("  ie " + now + " minus " + sendTimeStampStr);
                                        System.out.println("  -> Latency = " + (now - sendtimeStamp) + "ms");
                                        System.out.println();
                                    }

                                    startTime = System.currentTimeMillis();
                                }

                                if (count++ > nLoops) {
                                    long currentTime = System.currentTimeMillis();
                                    long diff = currentTime - startTime;
                                    if (diff > 0) {  System.out.println("Last " + nLoops + " received at " + ((nLoops * 1000) / (diff))  + " messages per second");}
                                    count = 0;
                                }

                            } else {
                                message.parseBytes();
                                setChanged();
                                notifyObservers(message);
                            }
                        }
                    }
                }
            }
            catch (IOException e2) {
                // We'll assume this was a read error due to broken stream
                setChanged();
                notifyObservers(e2);
                gotStream = false;
            }
            catch (MessageException eMsg) {
                // We'll assume this was a badly-formed message.
                setChanged();
                notifyObservers(eMsg);
            }
            catch (EndOfMessageStreamException eMsg) {
                // End of stream, so notify exception
                setChanged();
                notifyObservers(new IOException("End of message stream"));
                gotStream = false;
            }
            catch (Exception ex) {
                setChanged();
                notifyObservers(new IOException(ex.toString()));
                gotStream = false;
            }
        }
        while (gotStream);
    }

    void setConsume(boolean b) {
        consume = b;
    }

    void setOptimized1Mode(boolean b) {
        optimized1Mode = b;
    }

    /**
     * assign session to this message assembler, the session will be updated with
     * received messages of this assembler.
     *
     * @param session
     */
    public void setSession(final Session session) {
        this.session = session;
    }

    /**
     * if a session has been assigned to this message assembler, the session
     * is updated instead of the observers.
     */
    public void notifyObservers(final Object arg) {

        if (session != null) {
            session.update(this, arg);
        }
        else {
            super.notifyObservers(arg);
        }
    }

    public void stop() {
        try {
            gotStream = false;
            thread.interrupt();
            if (pIn != null) pIn.close();
        }
        catch (Exception e) {
            ;
        }
    }
}
